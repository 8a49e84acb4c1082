/*
 * Stand-in for androidx.credentials (the Credential Manager), a sign-in service: getCredential
 * shows a sheet offering the device's account, ACCOUNT; choosing it answers with its Google id
 * token ("<server client id>:<account>"), back on the sheet cancels. With no account (a test
 * sets ACCOUNT to null) it fails at once.
 */
package androidx.credentials

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.CompletableDeferred

interface CredentialManager {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse

    suspend fun clearCredentialState(request: ClearCredentialStateRequest)

    companion object {
        var ACCOUNT: String? = "player@example.com"

        fun create(context: Context): CredentialManager = object : CredentialManager {
            override suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
                val option = request.credentialOptions.filterIsInstance<GetSignInWithGoogleOption>().first()
                // With ACCOUNT null this stub throws IllegalStateException, unlike the library,
                // which reports a missing credential as a GetCredentialException
                // (NoCredentialException).
                val account = ACCOUNT ?: throw IllegalStateException("no credential")
                val chosen = CompletableDeferred<Boolean>()
                Handler(Looper.getMainLooper()).post {
                    val sheet = Dialog(context)
                    sheet.setContentView(Button(context).apply {
                        text = account
                        setOnClickListener { chosen.complete(true); sheet.dismiss() }
                    })
                    sheet.setOnCancelListener { chosen.complete(false) }
                    sheet.show()
                }
                if (!chosen.await()) throw GetCredentialCancellationException("sign-in cancelled")
                val data = Bundle().apply { putString(GoogleIdTokenCredential.ID_TOKEN, "${option.serverClientId}:$account") }
                return GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))
            }

            // Empty body here: nothing is cleared, whereas the library asks credential providers
            // to clear their stored sign-in state.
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
