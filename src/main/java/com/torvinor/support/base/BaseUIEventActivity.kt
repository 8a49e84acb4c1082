package com.torvinor.support.base

import android.app.Activity
import android.os.Bundle
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.utils.WindowUtils

/**
 * An SDK screen over the game. Its own set-up goes in onCreateSafe: a screen that fails to set
 * itself up closes instead of taking the game down.
 */
open class BaseUIEventActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            onCreateSafe(savedInstanceState)
        } catch (e: Exception) {
            ComboLog.e("${javaClass.simpleName} failed to open", e)
            finish()
        }
    }

    /** Lays the window over the full-screen game. */
    open fun onCreateSafe(savedInstanceState: Bundle?) {
        WindowUtils.onWindowCreate(window)
    }
}
