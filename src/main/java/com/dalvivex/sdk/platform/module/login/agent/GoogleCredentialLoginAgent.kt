/*
 * Signs the user in with Google through the Android Credential Manager and passes the resulting ID
 * token to the inherited `token` callback. create() reads the server client ID and two flags from
 * GoogleClientIdConfig and builds the CredentialManager. Both launchLogin and loginWithCache go
 * through realLaunchLogin, which asks for a credential on an IO coroutine and hands the response
 * to handleSignInResult. If the primary ID fails for any reason other than cancellation, the agent
 * switches its shared state to the secondary ID and retries once. create() must run first,
 * otherwise every login reports an error because the manager is null.
 */
package com.dalvivex.sdk.platform.module.login.agent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException

import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.utils.ResUtils
import com.dalvivex.sdk.platform.entity.AccountEntity

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Google Auth Login Agent
 */
class GoogleCredentialLoginAgent private constructor(private val context: Context) : LoginAgent() {

    private val TAG = "GoogleCredentialLoginAgent"
    /**
     * Stays null until create() sees a non-empty server ID. realLaunchLogin turns null into a
     * login error, while logout simply skips clearing through the safe call.
     */
    private var credentialManager: CredentialManager? = null
    /**
     * Client ID used to build each sign-in option. create() sets it from config, and both the
     * automatic fallback and switchToSecondaryClientId overwrite it with the secondary resource
     * string.
     */
    private var currentServerId: String? = null
    /**
     * Once true, it blocks any further fallback. After a successful sign-in it also causes the
     * degradation to be persisted, unless isForcedByBox is set. Only create() can reset it from
     * config.
     */
    private var isUsingSecondary: Boolean = false
    /**
     * When true, canFallbackToSecondary always refuses and a successful secondary login is not
     * persisted.
     */
    private var isForcedByBox: Boolean = false

    companion object {
        /**
         * Volatile makes the fast-path read in getInstance see a fully published instance, which
         * the double-checked locking depends on.
         */
        @Volatile
        private var INSTANCE: GoogleCredentialLoginAgent? = null

        /**
         * Only the first caller's context is kept for the singleton's lifetime, and contexts
         * passed later are ignored.
         */
        fun getInstance(context: Context): GoogleCredentialLoginAgent {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: GoogleCredentialLoginAgent(context).also { INSTANCE = it }
            }
        }
    }

    /**
     * A null return here is what realLaunchLogin turns into an immediate login error.
     */
    private fun getSignInWithGoogleOption(): GetSignInWithGoogleOption? {
        val serverId = currentServerId
        if (serverId.isNullOrEmpty()) {
            ComboLog.w("$TAG getSignInWithGoogleOption: serverId is empty")
            return null
        }
        // A new random nonce is generated on every call, so a retry never reuses the previous
        // attempt's option.
        val signInWithGoogleOption: GetSignInWithGoogleOption =
            GetSignInWithGoogleOption.Builder(serverId)
                .setNonce(UUID.randomUUID().toString())
                .build()
        return signInWithGoogleOption
    }

    /**
     * If called again with an empty ID, the ID and flags are overwritten but an earlier
     * credentialManager is kept.
     */
    override fun create() {
        val config = GoogleClientIdConfig.resolve(context)
        currentServerId = config.serverId
        isUsingSecondary = config.isSecondary
        isForcedByBox = config.isForcedByBox
        // Only whether the ID is empty is logged; the value itself is masked.
        ComboLog.d("$TAG create: serverId=${if (currentServerId.isNullOrEmpty()) "EMPTY" else "***"}, isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox")
        if (!TextUtils.isEmpty(currentServerId)) {
            credentialManager = CredentialManager.create(context)
        } else {
            ComboLog.w("$TAG create failed: serverId is empty")
            KibanaDataReportUtils.handleMessage(mutableMapOf(), "$TAG create failed: serverId is empty")
        }
    }

    override fun loginWithCache(account: AccountEntity) {
        KibanaDataReportUtils.handleMessage(mutableMapOf(), "$TAG loginWithCache, isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox")
        // The account argument is not used, and the interactive flow runs against whatever
        // activity ComboApplication currently reports.
        realLaunchLogin(ComboApplication.getCurrentActivity())
    }

    override fun launchLogin(activity: Activity, backModule: String?) {
        KibanaDataReportUtils.handleMessage(mutableMapOf(), "$TAG launchLogin, isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox")
        realLaunchLogin(activity)
    }

    /**
     * Empty because Credential Manager delivers its result through the suspending getCredential
     * call, not through an activity result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    private fun realLaunchLogin(ctx: Context) {
        credentialManager?.let { clientMgr ->
            val signInWithGoogleOption = getSignInWithGoogleOption()
            if (signInWithGoogleOption != null) {
                val request =
                    GetCredentialRequest
                        .Builder()
                        .addCredentialOption(signInWithGoogleOption)
                        .build()

                // A new scope is created for each attempt and nothing here cancels it. The token
                // callbacks therefore fire on an IO thread.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val result = clientMgr.getCredential(ctx, request)
                        handleSignInResult(result)
                    } catch (e: Exception) {
                        ComboLog.e(
                            "$TAG Credential failed: isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox, error=${e.javaClass.simpleName}: ${e.message}"
                        )
                        // Retry once with the secondary client ID when the primary one fails; a
                        // cancelled picker is the user's choice, not a client ID failure.
                        if (e !is GetCredentialCancellationException && canFallbackToSecondary()) {
                            ComboLog.w("$TAG primary failed, auto-degrading to secondary client ID")
                            KibanaDataReportUtils.handleMessage(
                                mutableMapOf(),
                                "$TAG CredentialLoginFallback:primaryFailed_${e.javaClass.simpleName}"
                            )
                            // Example: the first attempt throws a non-cancellation error, nothing
                            // is forced, and a secondary ID exists. The flag flips, the ID is
                            // replaced, and login runs again. If that attempt also fails,
                            // canFallbackToSecondary now returns false, so the error is reported
                            // and there are at most two attempts.
                            isUsingSecondary = true
                            currentServerId = ResUtils.getString(
                                context,
                                "secondary_google_login_server_client_id"
                            )
                            // The recursion starts a new coroutine with a new nonce and reuses the
                            // same ctx.
                            realLaunchLogin(ctx)
                        } else {
                            ComboLog.e("$TAG login failed with no fallback available")
                            // This reports the error only when there is no fallback, so the caller
                            // sees just one outcome per login.
                            token.onError(
                                OSException(OSTools.getString("login_failed"))
                            )
                            KibanaDataReportUtils.handleThrowable(
                                mutableMapOf(), e,
                                "$TAG CredentialLoginFailed_secondary=${isUsingSecondary}_forcedByBox=$isForcedByBox"
                            )
                        }
                    }
                }
            } else {
                ComboLog.w("$TAG realLaunchLogin: serverId is empty, cannot build sign-in option")
                token.onError(OSException(OSTools.getString("login_failed")))
            }
        } ?: run {
            ComboLog.w("$TAG credentialManager is null")
            KibanaDataReportUtils.handleMessage(mutableMapOf(), "$TAG CredentialLoginFailed credentialMgr is null")
            token.onError(OSException(OSTools.getString("login_failed")))
        }
    }

    /**
     * Only a Google ID token CustomCredential with a non-empty token succeeds. Every other branch
     * reports "login_failed" to token and sends the reason through the report map.
     */
    private fun handleSignInResult(result: GetCredentialResponse) {
        val map = KibanaDataReportUtils.create()
        map["scene"] = "GoogleCredentialLogin"
        when (val credential = result.credential) {
            is CustomCredential -> {
                // A CustomCredential of any other type fails the login like an unknown credential.
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)
                        val idToken = googleIdTokenCredential.idToken
                        ComboLog.d("$TAG received id token, isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox")
                        if (!TextUtils.isEmpty(idToken)) {
                            // Persisting here records that the secondary ID really worked, so a
                            // later create() can resolve straight to it. A forced configuration is
                            // left as it is.
                            if (isUsingSecondary && !isForcedByBox) {
                                GoogleClientIdConfig.persistDegradation(context, true)
                            }
                            // The success report is sent after the token has been delivered, so a
                            // reporting failure cannot block the login.
                            token.onNext(idToken)
                            KibanaDataReportUtils.handleMessage(
                                map,
                                "$TAG CredentialLoginSuccess_secondary=${isUsingSecondary}_forcedByBox=$isForcedByBox"
                            )
                        } else {
                            token.onError(
                                OSException(OSTools.getString("login_failed"))
                            )
                            KibanaDataReportUtils.handleMessage(map, "$TAG CredentialLoginFailed ThirdPartyToken Empty")
                        }
                    } catch (e: Exception) {
                        token.onError(
                            OSException(OSTools.getString("login_failed"))
                        )
                        // An exception from createFrom means the credential data could not be
                        // parsed as a Google ID token.
                        KibanaDataReportUtils.handleThrowable(map, e, "$TAG CredentialLoginFailed Received an invalid google id token response")
                    }
                } else {
                    token.onError(OSException(OSTools.getString("login_failed")))
                    KibanaDataReportUtils.handleMessage(map, "$TAG CredentialLoginFailed get unknown credential type: ${credential.type}")
                }
            }
            else -> {
                token.onError(OSException(OSTools.getString("login_failed")))
                KibanaDataReportUtils.handleMessage(map, "$TAG CredentialLoginFailed get unknown credential type: ${credential::class.java.toString()}")
            }
        }
    }

    /**
     * Checked in order: isForcedByBox, then an earlier switch, then whether config has a secondary
     * ID at all.
     */
    private fun canFallbackToSecondary(): Boolean {
        if (isForcedByBox) return false
        if (isUsingSecondary) return false
        return GoogleClientIdConfig.hasSecondaryId(context)
    }

    override fun hasSecondaryClientId(): Boolean {
        return canFallbackToSecondary()
    }

    /**
     * Unlike the automatic fallback, this only changes state without starting a login, so the
     * caller has to launch again. It returns false when the switch is refused.
     */
    override fun switchToSecondaryClientId(): Boolean {
        if (!canFallbackToSecondary()) {
            ComboLog.d("$TAG switchToSecondary rejected: " +
                "isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox, hasSecondary=${GoogleClientIdConfig.hasSecondaryId(context)}")
            return false
        }
        // This marks a switch requested from outside the login flow, separate from the automatic
        // fallback in realLaunchLogin.
        ComboLog.d("$TAG switching to secondary client ID (server-side 28444 fallback)")
        isUsingSecondary = true
        currentServerId = ResUtils.getString(context, "secondary_google_login_server_client_id")
        return true
    }

    override fun logout() {
        // Fire-and-forget: a failure is only logged and reported, and the token callback never
        // hears about it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                credentialManager?.clearCredentialState(ClearCredentialStateRequest())
                ComboLog.d("$TAG clearCredentialState success")
            } catch (e: Throwable) {
                ComboLog.w("$TAG clearCredentialState failed", e)
                KibanaDataReportUtils.handleMessage(mutableMapOf(), "$TAG clearCredentialStateFailed")
            }
        }
    }
}
