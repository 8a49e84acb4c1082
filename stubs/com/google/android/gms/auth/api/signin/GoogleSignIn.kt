/*
 * Stand-in for Google sign-in (Play services auth), a sign-in service: the sign-in screen offers
 * the device's accounts (the shared AccountPickerActivity); the silent sign-in takes the first.
 * Its id token is "<server client id>:<account>". Back on the screen cancels (status 12501).
 */
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.torvinor.signin.AccountPickerActivity

object GoogleSignInStatusCodes {
    const val SIGN_IN_CANCELLED = 12501
}

object GoogleSignIn {
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val token = data?.getStringExtra(SignInActivity.ID_TOKEN)
            ?: return Tasks.forException(ApiException(Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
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
        Tasks.forResult(GoogleSignInAccount("${options.serverClientId}:${AccountPickerActivity.accounts(context)[0]}"))

    fun signOut(): Task<Void?> = Tasks.forResult(null)
}

/** The sign-in screen: a button per account; it answers with the account's id token. */
class SignInActivity : AccountPickerActivity() {
    override val resultKey = ID_TOKEN

    override fun token(account: String) = "${intent.getStringExtra(CLIENT_ID)}:$account"

    companion object {
        const val CLIENT_ID = "client_id"
        const val ID_TOKEN = "id_token"
    }
}
