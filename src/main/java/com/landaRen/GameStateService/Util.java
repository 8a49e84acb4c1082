/*
 * Writes to the Android log under one tag. The Debug methods have empty bodies, so debug messages
 * and trace sections are dropped. LogInfo, LogError and LogException write real entries, with an
 * exception logged as its full stack trace.
 */
package com.landaRen.GameStateService;

import android.util.Log;

public class Util {
    static private final String TAG = "miHoYoGameStateService";
    static public void DebugLogInfo(String msg) {
    }
    static public void LogInfo(String msg) {
        Log.i(TAG, msg);
    }
    static public void LogError(String msg) {
        Log.e(TAG, msg);
    }
    static public void DebugLogError(String msg) {
    }
    static public void LogException(Exception e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    static public void DebugBeginTrace(String sectionName) {
    }

    static public void DebugEndTrace() {
    }
}
