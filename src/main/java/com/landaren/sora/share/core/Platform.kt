package com.landaren.sora.share.core

import android.app.Activity
import android.content.Context

/**
 * A share target. ShareManager finds it by identity, the platform id it answers to.
 */
interface Platform {
    fun identity(): String

    fun init(context: Context)

    fun share(activity: Activity, shareType: String, data: ShareData)
}
