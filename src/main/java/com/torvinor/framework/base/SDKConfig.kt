package com.torvinor.framework.base

import android.app.Activity

/** What the old-style modules share: the game's activity, set when it is created. */
class SDKConfig private constructor() {
    lateinit var activity: Activity

    fun hasActivity(): Boolean = this::activity.isInitialized

    companion object {
        private val instance = SDKConfig()

        fun getInstance(): SDKConfig = instance
    }
}
