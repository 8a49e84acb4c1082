/*
 * Receives deep-link intents and routes them by URI host. The cashier host, and any host without a
 * registered callback, go on to the launcher activity named in the manifest meta-data. Other hosts
 * go to a callback held in the shared companion map. The activity always finishes at the end of
 * onCreate, so it never stays open.
 */
package com.dalvivex.sdk.platform

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log

class SchemeActivity : Activity() {
    companion object {
        const val TAG = "SchemeActivityOversea"
        const val TWITTER_HOST = "twitter"
        const val DISCORD_HOST = "discord"
        const val AUTH_HOST = "auth"
        const val CASHIER_HOST = "combocashier"
        const val ASSET_LINK_AUTH_HOST = "oig.hoyoverse.com"
        @JvmField
        var handleDeepLinkCallbacks: MutableMap<String, (Uri?) -> Unit> = mutableMapOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        val uri = intent.data
        val host = uri?.host
        // Intents with no data or no host are ignored, and the activity just finishes.
        if (intent != null && uri != null && host != null) {
            when (host) {
                CASHIER_HOST -> {
                    // jump back to launcher activity
                    jumpToLauncherActivity()
                }
                else -> {
                    val handlerCallback = handleDeepLinkCallbacks[host]
                    if (handlerCallback != null) {
                        // Removing the entry first makes the callback one-shot: a later link with
                        // the same host falls through to the launcher unless a callback is
                        // registered again.
                        handleDeepLinkCallbacks.remove(host)
                        handlerCallback.invoke(uri)
                    } else {
                        jumpToLauncherActivity()
                    }
                }
            }
        }
        finish()
    }

    /**
     * Writes to the companion map, so a callback registered through any instance is seen by the
     * next SchemeActivity that is created.
     */
    fun registerDeepLinkListener(host: String, callback: (Uri?) -> Unit) {
        handleDeepLinkCallbacks[host] = callback
    }

    private fun jumpToLauncherActivity() {
        try {
            val intent = Intent()
            intent.setComponent(ComponentName(this, getLaunchActivityName()))
            startActivity(intent)
            // Passing 0 for both animations turns off the transition into the launcher activity.
            overridePendingTransition(0, 0)
        } catch (e: Exception) {
            Log.e(
                TAG,
                "jumpToLauncherActivity error:$e|LaunchActivityName${getLaunchActivityName()}"
            )
        }
    }

    private fun getLaunchActivityName(): String {
        return try {
            // A missing meta-data entry or a failed lookup yields an empty name, which
            // jumpToLauncherActivity passes on; if the start then fails, its catch logs the error.
            this.packageManager?.getApplicationInfo(
                this.packageName,
                PackageManager.GET_META_DATA
            )?.metaData?.get("scheme_oversea_launch_activity")?.toString() ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "getLaunchActivityName error:$e")
            ""
        }
    }
}
