/*
 * Stand-in for the XXPermissions library (com.github.getActivity:XXPermissions), which no
 * registry here serves: written for this project from its callers, see README.
 * Asks Android for runtime permissions through a headless fragment and reports the answer.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final FragmentActivity activity;
    private final FragmentManager manager;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity, FragmentManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity, activity.getSupportFragmentManager());
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity(), fragment.getChildFragmentManager());
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
        }
        if (denied.isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        manager.beginTransaction().add(fragment, RequestFragment.TAG).commitNow();
        fragment.requestPermissions(denied.toArray(new String[0]), 1);
    }

    /** Opens the system's settings page of this app, where permissions denied for good are granted. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        if (activity == null) return;
        // This stub ignores the permissions list and always opens the app's details page.
        // XXPermissions itself picks the settings page from the permissions given, such as the
        // overlay page for the overlay permission, and falls back to the details page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** Receives the system's answer; public so that Android can re-create it. */
    public static class RequestFragment extends Fragment {
        public static final String TAG = "XXPermissions";
        OnPermissionCallback callback;
        List<String> permissions;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) return;
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(requireContext(), p) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(p);
                } else {
                    denied.add(p);
                    never |= !shouldShowRequestPermissionRationale(p);
                }
            }
            if (denied.isEmpty()) {
                callback.onGranted(granted, true);
            } else {
                if (!granted.isEmpty()) callback.onGranted(granted, false);
                callback.onDenied(denied, never);
            }
        }
    }
}
