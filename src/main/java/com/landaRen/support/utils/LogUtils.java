/*
 * Writes to the Android log under one fixed tag, so all of the support library's messages can be
 * filtered together. The overloads that take a Throwable also log its stack trace.
 */
package com.landaRen.support.utils;

import android.util.Log;

/** The support library's log. */
public final class LogUtils {
    private static final String TAG = "SDKSupport";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    /**
     * Log.wtf marks a condition that should never happen; what the system does beyond logging
     * depends on its settings.
     */
    public static void wtf(String msg, Throwable t) {
        Log.wtf(TAG, msg, t);
    }
}
