/*
 * Formats with the device's default locale and time zone; input that isn't a number throws
 * NumberFormatException.
 */
package com.dorvania.benniu.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** Milliseconds as yyyy-MM-dd HH:mm. */
    fun TimeYMDHM(ms: String): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(ms.toLong()))
}
