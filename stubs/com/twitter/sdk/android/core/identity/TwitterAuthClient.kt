/*
 * Stand-in for Twitter's own sign-in (Twitter Kit, OAuth 1), a sign-in service: authorize opens
 * its sign-in screen, which offers the device's accounts (the shared AccountPickerActivity). The
 * account picked gives the token "twitter:<consumer key>:<account>"; back on the screen cancels
 * (no token).
 */
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent
import com.torvinor.signin.AccountPickerActivity

class TwitterAuthClient(private val consumerKey: String) {
    fun interface Callback {
        fun onResult(token: String?)
    }

    private var callback: Callback? = null

    fun authorize(activity: Activity, callback: Callback) {
        this.callback = callback
        activity.startActivityForResult(Intent(activity, OAuthActivity::class.java).putExtra(OAuthActivity.CONSUMER_KEY, consumerKey), REQUEST_CODE)
    }

    /** Hands the sign-in screen's result to the sign-in's callback. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = callback.takeIf { requestCode == REQUEST_CODE } ?: return
        this.callback = null
        callback.onResult(data?.getStringExtra(OAuthActivity.TOKEN))
    }

    companion object {
        const val REQUEST_CODE = 140
    }
}

/** The sign-in screen: a button for each account; it answers with the account's token. */
class OAuthActivity : AccountPickerActivity() {
    override val resultKey = TOKEN

    override fun token(account: String) = "twitter:${intent.getStringExtra(CONSUMER_KEY)}:$account"

    companion object {
        const val CONSUMER_KEY = "consumer_key"
        const val TOKEN = "token"
    }
}
