/*
 * Reply model of the validation request: a status and a msg_id string.
 */
package com.dorvania.benniu.bean

data class ValidationResponse(val status: Int, val msg_id: String)
