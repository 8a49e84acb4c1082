/*
 * Stand-in for androidx.credentials (the Credential Manager), a sign-in service: getCredential
 * answers with the Google id token of ACCOUNT ("<server client id>:<account>"), or fails as
 * cancelled when a test sets ACCOUNT to null.
 */
package androidx.credentials

import android.content.Context
import android.os.Bundle
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

interface CredentialManager {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse

    suspend fun clearCredentialState(request: ClearCredentialStateRequest)

    companion object {
        var ACCOUNT: String? = "player@example.com"

        fun create(context: Context): CredentialManager = object : CredentialManager {
            override suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
                val option = request.credentialOptions.filterIsInstance<GetSignInWithGoogleOption>().first()
                val account = ACCOUNT ?: throw IllegalStateException("sign-in cancelled")
                val data = Bundle().apply { putString(GoogleIdTokenCredential.ID_TOKEN, "${option.serverClientId}:$account") }
                return GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))
            }

            override suspend fun clearCredentialState(request: ClearCredentialStateRequest) {
            }
        }
    }
}

open class CredentialOption

open class Credential(val type: String, val data: Bundle)

class CustomCredential(type: String, data: Bundle) : Credential(type, data)

class GetCredentialRequest(val credentialOptions: List<CredentialOption>) {
    class Builder {
        private val options = ArrayList<CredentialOption>()

        fun addCredentialOption(option: CredentialOption) = apply { options.add(option) }

        fun build() = GetCredentialRequest(options)
    }
}

class GetCredentialResponse(val credential: Credential)

class ClearCredentialStateRequest
