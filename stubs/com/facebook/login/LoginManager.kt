/*
 * Stand-in for Facebook Login (Facebook's SDK), a sign-in service: logIn opens its sign-in screen,
 * which offers the device's accounts (the shared AccountPickerActivity). The account picked gives
 * the access token "facebook:<app id>:<account>", kept as the current one until logOut; back on
 * the screen cancels (no token).
 */
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.torvinor.signin.AccountPickerActivity

object LoginManager {
    const val REQUEST_CODE = 64206

    fun interface Callback {
        fun onResult(accessToken: String?)
    }

    /** The access token of the last sign-in, until logOut. */
    @JvmStatic
    var currentAccessToken: String? = null
        private set
    private var callback: Callback? = null

    @JvmStatic
    fun logIn(activity: Activity, appId: String, callback: Callback) {
        this.callback = callback
        activity.startActivityForResult(Intent(activity, FacebookActivity::class.java).putExtra(FacebookActivity.APP_ID, appId), REQUEST_CODE)
    }

    /** Hands the sign-in screen's result to the login's callback. */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = callback.takeIf { requestCode == REQUEST_CODE } ?: return
        this.callback = null
        data?.getStringExtra(FacebookActivity.ACCESS_TOKEN)?.let { currentAccessToken = it }
        callback.onResult(data?.getStringExtra(FacebookActivity.ACCESS_TOKEN))
    }

    @JvmStatic
    fun logOut() {
        currentAccessToken = null
    }
}

/** The sign-in screen: a button for each account; it answers with the account's access token. */
class FacebookActivity : AccountPickerActivity() {
    override val resultKey = ACCESS_TOKEN

    override fun token(account: String) = "facebook:${intent.getStringExtra(APP_ID)}:$account"

    companion object {
        const val APP_ID = "app_id"
        const val ACCESS_TOKEN = "access_token"
    }
}
