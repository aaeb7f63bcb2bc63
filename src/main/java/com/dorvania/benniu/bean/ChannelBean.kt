/*
 * Reply model of the channel request: a nullable list of isAudit flags.
 */
package com.dorvania.benniu.bean

data class ChannelBean(val data: List<DataBean>?) {
    data class DataBean(val isAudit: Int)
}
