package com.torvinor.module.passport.platform.os.utils

import android.util.Log

/** The passport module's log; [tag] names the flow a line belongs to. */
object PassportLogUtil {
    private const val TAG = "PassportOS"

    fun i(msg: String, tag: String = TAG) {
        Log.i(tag, msg)
    }

    fun e(msg: String, tag: String = TAG) {
        Log.e(tag, msg)
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(msg: String, t: Throwable) {
        Log.d(TAG, msg, t)
    }
}
