/*
 * Stand-in for Facebook Login (Facebook's SDK), a sign-in service: logIn opens its sign-in screen,
 * which offers the device's accounts (AccountManager), or its one default account when the device
 * has none. The account picked gives the access token "facebook:<app id>:<account>", kept as the
 * current one until logOut; back on the screen cancels (no token).
 */
package com.facebook.login

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout

object LoginManager {
    const val REQUEST_CODE = 64206
    const val DEFAULT_ACCOUNT = "player@example.com"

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
class FacebookActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        for (name in AccountManager.get(this).accounts.map { it.name }.ifEmpty { listOf(LoginManager.DEFAULT_ACCOUNT) }) {
            layout.addView(Button(this).apply {
                text = name
                setOnClickListener {
                    setResult(RESULT_OK, Intent().putExtra(ACCESS_TOKEN, "facebook:${intent.getStringExtra(APP_ID)}:$name"))
                    finish()
                }
            })
        }
        setContentView(layout)
    }

    companion object {
        const val APP_ID = "app_id"
        const val ACCESS_TOKEN = "access_token"
    }
}
