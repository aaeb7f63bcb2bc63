/*
 * Stand-in for the XXPermissions library (com.github.getActivity:XXPermissions), which no
 * registry here serves: written for this project from its callers, see README.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all: every permission asked for was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: at least one was denied for good, so only the settings page can grant it. */
    void onDenied(List<String> permissions, boolean never);
}
