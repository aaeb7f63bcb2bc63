/*
 * Model of the Wi-Fi text reply: open and close contents under a nullable data.
 */
package com.dorvania.benniu.bean

data class WifiContext(val data: DataBean?) {
    data class DataBean(val open_content: String, val close_content: String)
}
