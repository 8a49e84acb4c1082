/*
 * Wraps android.util.Log so that every SDK message goes out under the single tag ComboLog. There
 * is one static method per level, and d, w and e can also take a Throwable.
 */
package com.torvinor.framework.utils;

import android.util.Log;

/** The SDK's log, one tag for all modules. */
public final class ComboLog {
    private static final String TAG = "ComboLog";

    /**
     * Private, so the class is used only through its static methods.
     */
    private ComboLog() {
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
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
}
