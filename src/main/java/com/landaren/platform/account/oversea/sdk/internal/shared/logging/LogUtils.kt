package com.landaren.platform.account.oversea.sdk.internal.shared.logging

import android.util.Log

/** The passport SDK's log; logTag names the flow a line belongs to. */
object LogUtils {
    private const val TAG = "PorteOS"

    fun i(msg: String, logTag: String = TAG) {
        Log.i(logTag, msg)
    }

    fun e(msg: String, logTag: String = TAG) {
        Log.e(logTag, msg)
    }
}
