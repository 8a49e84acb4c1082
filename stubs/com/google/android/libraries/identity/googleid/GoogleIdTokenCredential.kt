/*
 * Stand-in for the Google identity library (googleid), part of a sign-in service: the Google
 * sign-in option for the Credential Manager and the id token credential it answers with.
 */
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CredentialOption

class GetSignInWithGoogleOption private constructor(val serverClientId: String, val nonce: String?) : CredentialOption() {
    class Builder(private val serverClientId: String) {
        private var nonce: String? = null

        fun setNonce(nonce: String) = apply { this.nonce = nonce }

        fun build() = GetSignInWithGoogleOption(serverClientId, nonce)
    }
}

class GoogleIdTokenCredential private constructor(val idToken: String) {
    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        const val ID_TOKEN = "id_token"

        fun createFrom(data: Bundle): GoogleIdTokenCredential =
            GoogleIdTokenCredential(data.getString(ID_TOKEN) ?: throw IllegalArgumentException("no id token"))
    }
}
