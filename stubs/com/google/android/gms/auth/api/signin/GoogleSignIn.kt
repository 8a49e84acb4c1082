/*
 * Stand-in for Google sign-in (Play services auth), a sign-in service: the sign-in screen offers
 * the device's accounts (AccountManager), ACCOUNT when it has none; the silent sign-in takes the
 * first. Its id token is "<server client id>:<account>". Back on the screen cancels (status 12501).
 */
package com.google.android.gms.auth.api.signin

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    const val SIGN_IN_CANCELLED = 12501
    const val ACCOUNT = "player@example.com"

    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    /** The device's accounts' names, or ACCOUNT when it has none. */
    fun accounts(context: Context): List<String> =
        AccountManager.get(context).accounts.map { it.name }.ifEmpty { listOf(ACCOUNT) }

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val token = data?.getStringExtra(SignInActivity.ID_TOKEN)
            ?: return Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED)))
        return Tasks.forResult(GoogleSignInAccount(token))
    }
}

class GoogleSignInOptions private constructor(val serverClientId: String?) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId

        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId }

        fun requestEmail() = this

        fun build() = GoogleSignInOptions(serverClientId)
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null)
    }
}

class GoogleSignInAccount(val idToken: String?)

class GoogleSignInClient(private val context: Context, private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(context, SignInActivity::class.java).putExtra(SignInActivity.CLIENT_ID, options.serverClientId)

    /** Signs in again with the device's first account, without a screen. */
    fun silentSignIn(): Task<GoogleSignInAccount> =
        Tasks.forResult(GoogleSignInAccount("${options.serverClientId}:${GoogleSignIn.accounts(context)[0]}"))

    fun signOut(): Task<Void?> = Tasks.forResult(null)
}

/** The sign-in screen: a button per account; it answers with the account's id token. */
class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        GoogleSignIn.accounts(this).forEach { account ->
            layout.addView(Button(this).apply {
                text = account
                setOnClickListener {
                    setResult(RESULT_OK, Intent().putExtra(ID_TOKEN, "${intent.getStringExtra(CLIENT_ID)}:$account"))
                    finish()
                }
            })
        }
        setContentView(layout)
    }

    companion object {
        const val CLIENT_ID = "client_id"
        const val ID_TOKEN = "id_token"
    }
}
