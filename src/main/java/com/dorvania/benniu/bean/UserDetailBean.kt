package com.dorvania.benniu.bean

/**
 * data is null when no user comes back, so callers check it before reading.
 */
data class UserDetailBean(val data: DataBean?) {
    /** member_time is in seconds, null when the account has no membership. */
    data class DataBean(val id: Int, val name: String, val avatar: String?, val member_time: Long?)
}
