package com.torvinor.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class InstallTimeUtils {
    private InstallTimeUtils() {
    }

    /** When the app was first installed on this device, in seconds since 1970; 0 where unknown. */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
