/*
 * Obtains a Google ID token through Google Sign-In, either from the account picker or from silent
 * sign-in, and emits it on the inherited token subject. create resolves the client ID config and
 * builds the client. launchLogin and loginWithCache record which mode ran, and both paths end in
 * handleSignInResult. When the primary client ID fails for a reason other than cancellation or a
 * network error, and a secondary ID exists, the client is rebuilt with the secondary ID and the
 * recorded mode is replayed once. A success on the secondary ID is persisted unless the config was
 * forced, and switchToSecondaryClientId changes the ID without retrying.
 */
package com.dalvivex.sdk.platform.module.login.agent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.utils.ResUtils
import com.dalvivex.sdk.platform.entity.AccountEntity

import java.lang.ref.WeakReference

/**
 * Only reachable through getInstance, so the Context from the first call is kept for the
 * singleton's lifetime.
 */
class GoogleLoginAgent private constructor(
    private val context: Context
) : LoginAgent() {

    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * onActivityResult ignores results whose request code differs from this value.
     */
    private val RC_SIGN_IN = 9001
    /**
     * Taken from the config in create and set to true by either path to the secondary ID; nothing
     * else here sets it back to false.
     */
    private var isUsingSecondary = false
    /**
     * While true, canFallbackToSecondary always returns false, and a secondary success is not
     * persisted.
     */
    private var isForcedByBox = false

    /** 跟踪当前的登录模式，用于降级后重试对应流程 */
    private enum class LoginMode { NONE, LAUNCH, CACHE }

    /**
     * Stays NONE until a login call, so a fallback reached before any login ends in login_failed.
     */
    private var lastLoginMode = LoginMode.NONE
    /**
     * Held weakly, only to re-launch the picker on fallback; it is checked for isFinishing before
     * reuse.
     */
    private var lastLoginActivity: WeakReference<Activity>? = null

    override fun create() {
        // If the resolved serverId is empty, the client stays null and every later login emits
        // login_failed at once.
        val config = GoogleClientIdConfig.resolve(context)
        isUsingSecondary = config.isSecondary
        isForcedByBox = config.isForcedByBox
        LogUtils.d("$TAG create: serverId=${if (config.serverId.isNullOrEmpty()) "EMPTY" else "***"}, isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox")
        createWithServerId(config.serverId)
    }

    /**
     * 用指定的 serverId 重新创建 GoogleSignInClient，
     * serverId 为空时跳过。
     */
    private fun createWithServerId(serverId: String?) {
        // An empty ID leaves any existing client in place rather than clearing it.
        if (serverId.isNullOrEmpty()) {
            LogUtils.w("$TAG createWithServerId skipped: serverId is empty")
            return
        }

        // The ID token must be requested because handleSignInResult treats an empty idToken as a
        // failure.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(serverId)
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(context, gso)
    }

    override fun loginWithCache(account: AccountEntity) {
        // Recorded before the null check so that a later fallback repeats the silent flow.
        lastLoginMode = LoginMode.CACHE
        googleSignInClient?.let {
            LogUtils.d("$TAG loginWithCache, isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox")
            val task = it.silentSignIn()
            task.addOnCompleteListener { completedTask ->
                handleSignInResult(completedTask)
            }
        } ?: token.onError(OSException(OSTools.getString("login_failed")))
    }

    override fun launchLogin(activity: Activity, backModule: String?) {
        lastLoginMode = LoginMode.LAUNCH
        // Kept so that fallbackToSecondary can reopen the picker on the same Activity.
        lastLoginActivity = WeakReference(activity)
        googleSignInClient?.let {
            LogUtils.d("$TAG launchLogin, isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox")
            activity.startActivityForResult(it.signInIntent, RC_SIGN_IN)
        } ?: token.onError(OSException(OSTools.getString("login_failed")))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_IN) {
            // resultCode is not checked; success or failure comes only from the returned task.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        val fields = KibanaDataReportUtils.create()
        fields["scene"] = "GoogleLogin"
        try {
            // Throws ApiException when the task failed, which sends control to the catch block
            // below.
            val account = completedTask.getResult(ApiException::class.java)
            LogUtils.d("$TAG signIn success, isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox")
            val thirdPartyToken = account?.idToken
            if (!TextUtils.isEmpty(thirdPartyToken)) {
                // 一次性降级：自动降级成功后持久化 flag，后续登录直接用 Secondary
                // forcedByBox 时不持久化
                if (isUsingSecondary && !isForcedByBox) {
                    // Reached, for example, after an automatic fallback succeeds, so later create
                    // calls can start on the secondary ID.
                    GoogleClientIdConfig.persistDegradation(context, true)
                }
                token.onNext(thirdPartyToken)
                KibanaDataReportUtils.handleMessage(fields, "GoogleLoginSuccess_secondary=${isUsingSecondary}_forcedByBox=$isForcedByBox")
            } else {
                // A signed-in account without an ID token is still reported as a failed login.
                token.onError(OSException(OSTools.getString("login_failed")))
                KibanaDataReportUtils.handleMessage(fields, "GoogleLoginFailed:ThirdPartyToken Empty")
            }
        } catch (e: ApiException) {
            LogUtils.w("$TAG signIn failed: statusCode=${e.statusCode}, isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox")
            // 自动降级检测：主 ID 失败 + 有 secondary 可用 → 自动降级
            // A cancelled picker or a network error is no fault of the client ID: no fallback.
            if (e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                && e.statusCode != CommonStatusCodes.NETWORK_ERROR && canFallbackToSecondary()) {
                LogUtils.w("$TAG primary failed (statusCode=${e.statusCode}), auto-degrading to secondary client ID")
                fields["code"] = e.statusCode
                KibanaDataReportUtils.handleMessage(fields, "GoogleLoginFallback:primaryFailed_code=${e.statusCode}")
                fallbackToSecondary()
                // Returning here emits nothing for the primary failure, so subscribers see only
                // the outcome of the retry.
                return
            }
            // 不可降级：原样上报错误
            token.onError(OSException(e.statusCode, e.message.orEmpty()))
            fields["code"] = e.statusCode
            KibanaDataReportUtils.handleThrowable(fields, e, "GoogleLoginFailed_secondary=${isUsingSecondary}_forcedByBox=$isForcedByBox")
        }
    }

    /** 判断是否可降级到 secondary（用于普通登录失败时的自动降级） */
    private fun canFallbackToSecondary(): Boolean {
        // The three checks mean fallback happens at most once, because fallbackToSecondary sets
        // isUsingSecondary to true.
        if (isForcedByBox) return false
        if (isUsingSecondary) return false
        return GoogleClientIdConfig.hasSecondaryId(context)
    }

    /**
     * 降级到 secondary 并重试登录
     *
     * 职责：
     * 1. 切换 client ID 配置
     * 2. 重建 GoogleSignInClient（含 requestEmail，非 requestProfile）
     * 3. 用 lastLoginMode 决定降级后调用哪个原流程：
     *    - LAUNCH → 启动 Google 账号选择 UI
     *    - CACHE  → 静默 silentSignIn
     */
    private fun fallbackToSecondary() {
        // Set first, so that a failure of the retried flow cannot trigger another fallback.
        isUsingSecondary = true
        googleSignInClient?.signOut()
        // Rebuilding replaces googleSignInClient, so the intent or silent sign-in below uses the
        // secondary ID.
        createWithServerId(ResUtils.getString(context, "secondary_google_login_server_client_id"))

        when (lastLoginMode) {
            LoginMode.LAUNCH -> {
                val activity = lastLoginActivity?.get()
                if (activity != null && !activity.isFinishing) {
                    LogUtils.d("$TAG re-launching login with secondary client ID")
                    // The result returns through onActivityResult with RC_SIGN_IN and is handled
                    // again by handleSignInResult.
                    activity.startActivityForResult(googleSignInClient?.signInIntent, RC_SIGN_IN)
                } else {
                    LogUtils.e("$TAG fallback aborted: activity unavailable")
                    token.onError(OSException(OSTools.getString("login_failed")))
                }
            }
            LoginMode.CACHE -> {
                LogUtils.d("$TAG retrying silentSignIn with secondary client ID")
                googleSignInClient?.let {
                    // The silent retry reports through the same handler, where a second failure is
                    // emitted as an error.
                    it.silentSignIn().addOnCompleteListener { completedTask ->
                        handleSignInResult(completedTask)
                    }
                }
            }
            LoginMode.NONE -> {
                LogUtils.e("$TAG fallback aborted: unknown login mode")
                token.onError(OSException(OSTools.getString("login_failed")))
            }
        }
    }

    /**
     * True only when the config is not forced, the secondary ID is not yet in use and a secondary
     * ID exists.
     */
    override fun hasSecondaryClientId(): Boolean = canFallbackToSecondary()

    /** 服务端 28444 强制降级：切换到 secondary client ID */
    override fun switchToSecondaryClientId(): Boolean {
        // Uses the same gate as the automatic fallback, so a switch after a fallback, or under
        // forced config, returns false.
        if (!canFallbackToSecondary()) {
            LogUtils.d("$TAG switchToSecondary rejected: isSecondary=$isUsingSecondary, forcedByBox=$isForcedByBox, hasSecondary=${GoogleClientIdConfig.hasSecondaryId(context)}")
            return false
        }
        LogUtils.d("$TAG switching to secondary client ID (server-side 28444 fallback)")
        // Unlike fallbackToSecondary, no flow is replayed here; the caller has to call launchLogin
        // again.
        isUsingSecondary = true
        googleSignInClient?.signOut()
        createWithServerId(ResUtils.getString(context, "secondary_google_login_server_client_id"))
        return true
    }

    override fun logout() {
        // Only signs out; the current client and the secondary choice are kept for the next login.
        googleSignInClient?.signOut()
    }

    companion object {
        const val TAG = "GoogleLoginAgent"

        @Volatile
        private var INSTANCE: GoogleLoginAgent? = null

        fun getInstance(context: Context): GoogleLoginAgent {
            // Double-checked locking: the Volatile field makes an instance set inside the lock
            // visible to the unlocked first read.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: GoogleLoginAgent(context).also { INSTANCE = it }
            }
        }
    }
}
