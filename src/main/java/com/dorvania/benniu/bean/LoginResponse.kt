/*
 * Login reply model: status, result text and the session token under data.
 */
package com.dorvania.benniu.bean

data class LoginResponse(val status: Int, val result: String, val data: DataBean) {
    data class DataBean(val token: String)
}
