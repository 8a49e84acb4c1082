/*
 * Tells whether the app already holds a runtime permission, through ContextCompat; it only checks
 * and never asks the user.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Runtime permissions. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
