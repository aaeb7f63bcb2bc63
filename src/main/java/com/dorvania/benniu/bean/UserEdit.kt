/*
 * Reply model of the user edit request, keeping only its status.
 */
package com.dorvania.benniu.bean

data class UserEdit(val status: Int)
