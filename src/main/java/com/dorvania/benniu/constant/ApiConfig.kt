package com.dorvania.benniu.constant

/**
 * Addresses of the app's server. BASE_URL is the one setting: by default the stand-in server of
 * stubs/server on this machine, or the JVM property benniu.server.
 */
object ApiConfig {
    /**
     * This is writable so a test can point it elsewhere.
     */
    @JvmStatic
    var BASE_URL: String = System.getProperty("benniu.server") ?: "http://127.0.0.1:18080"

    /**
     * These are getters, not stored values, so each URL follows a later change of BASE_URL.
     */
    val requestOpenTime get() = "$BASE_URL/api/open_time"
    val requestValidation get() = "$BASE_URL/api/validation"
    val requestLoginValidation get() = "$BASE_URL/api/login"
    val requestUserDetail get() = "$BASE_URL/api/user/detail"
    val requestUserEdit get() = "$BASE_URL/api/user/edit"
    val requestLogout get() = "$BASE_URL/api/user/logout"
    val wifiContext get() = "$BASE_URL/api/wifi_context"
    val requestChannel get() = "$BASE_URL/api/channel"
    val mac get() = "$BASE_URL/api/mac"
}
