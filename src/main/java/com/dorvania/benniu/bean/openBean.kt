package com.dorvania.benniu.bean

/** Splash settings: seconds to show the splash, whether to open the web page, its url, the image. */
data class openBean(val data: DataBean?) {
    /**
     * is_open 1 sends the splash to url; 0 goes on to login or home.
     */
    data class DataBean(val open_time: Int, val is_open: Int, val url: String?, val open_image: String)
}
