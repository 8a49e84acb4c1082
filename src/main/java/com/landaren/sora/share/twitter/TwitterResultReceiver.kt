/*
 * Turns the tweet composer's result broadcasts into ShareManager callbacks: upload success, upload
 * failure with code -1, or cancel.
 */
package com.landaren.sora.share.twitter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.landaren.sora.share.core.ShareManager

@Deprecated("deprecated")
class TwitterResultReceiver : BroadcastReceiver() {

    /**
     * Maps the tweet composer result broadcasts to share callbacks.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other action, or a null intent, is ignored, and nothing is dispatched.
        when (intent?.action) {
            "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS" -> {
                ShareManager.dispatchShareSuccess()
            }
            "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE" -> {
                ShareManager.dispatchShareFailure(-1,
                    "twitter share failure")
            }
            "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL" -> {
                ShareManager.dispatchShareCancel()
            }
        }
    }

}
