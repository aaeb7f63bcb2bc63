package com.dorvania.benniu.utils

import android.content.pm.PackageManager
import com.dorvania.benniu.base.BaseApplication

object APKVersionCodeUtils {
    /** The channel the app was built for: the manifest's UMENG_CHANNEL meta-data. */
    fun getFlavor(): String {
        val context = BaseApplication.mContext
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Returns an empty string when the manifest has no meta-data or no UMENG_CHANNEL entry.
        return info.metaData?.getString("UMENG_CHANNEL") ?: ""
    }
}
