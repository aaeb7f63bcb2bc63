/*
 * Stand-in for the XXPermissions library (com.github.getActivity:XXPermissions), which no
 * registry here serves: written for this project from its callers, see README.
 */
package com.hjq.permissions;

public final class Permission {
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String CAMERA = "android.permission.CAMERA";
}
