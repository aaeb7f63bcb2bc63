package com.dorvania.benniu.bean

/** The vendor lookup of a MAC prefix: data.model is there only when the vendor is known. */
data class MacBean(val status: Int, val data: DataBean?) {
    /**
     * Check data first, then model, because either can be null.
     */
    data class DataBean(val model: String?)
}
