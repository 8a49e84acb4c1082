/*
 * Drives a per-user agreement flow. A caller passes a JSON string holding scheme_domain, which is
 * normalized to end in one slash. If the uid and region stored by onGameEnter are present, the
 * code answers from a per-uid cache or asks the server for the status. An unapproved status opens
 * an agreement dialog: accept posts an approval, and reject opens a confirmation that cannot be
 * cancelled. The token from setToken, uid, serverId and the cache live in this object and are
 * shared by every step, so onGameEnter must run before any request passes the login check. Every
 * outcome returns through one code-and-message callback, and each network step logs its duration.
 */
package com.landaren.combo.ugc

import android.app.Application
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IUgcModule
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.net.ErrorTranslator
import com.landaRen.support.utils.ToastUtils
import com.landaren.combo.trace.H5LogProxy
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object UgcModule : IUgcModule {

    /**
     * When this is set and its isRedirect returns true for a method's index, that method hands its
     * arguments to invocationDispatch and skips its own body. This object's methods use indices 0
     * to 15 in declaration order.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun setToken(token: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, token)
            return
        }

        // Stored as is, with no blank check. The status and approve requests read it into the
        // game-specific token header when their headers are built, so a later setToken affects
        // only requests built after it.
        ugcToken = token
    }

    /**
     * h5 耗时打点，直接在App侧加上module字段
     * @param startTime 开始时间
     * @param reportData 数据
     */
    internal fun h5logDurationReportWrapper(startTime: Long, reportData: MutableMap<String, Any>?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, startTime, reportData)
            return
        }
        // Elapsed milliseconds from startTime to now. For example, a start of 1000 and a current
        // time of 1350 log a duration of 350.
        val duration = System.currentTimeMillis() - startTime
        // With a null map, neither key is added and the null map itself is handed to recordEvent.
        reportData?.put("module", "ugc")
        reportData?.put("duration", duration)
        H5LogProxy.recordEvent(reportData)
    }

    override fun showBbsAgreement(params: String, callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, params, callback)
            return
        }

        // Taken before the flow starts, so the logged duration covers the whole flow, including
        // network requests and the time the user spends in dialogs.
        val beginLog = System.currentTimeMillis()
        // Each callback made by the internal flow is first logged as ugc_bbs_agreement_callback
        // with its code and message, then forwarded unchanged to the caller's IInvokeCallback.
        showBbsAgreementInternal(params, object : IUgcAgreementCallback {
            override fun callback(code: Int, msg: String) {
                h5logDurationReportWrapper(
                    beginLog, hashMapOf(
                    "function" to "ugc_bbs_agreement_callback",
                    "code" to code,
                    "msg" to msg
                )
                )
                callback.callback(code, msg)
            }
        })
    }

    private fun showBbsAgreementInternal(params: String, callback: IUgcAgreementCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, params, callback)
            return
        }

        // Holds the normalized domain. Every failure inside the try reports -1 and returns from
        // the whole method, so later steps only see a parsed, non-blank value.
        val finalDomain = try {
            val jsonObj = JSONObject(params)
            // optString yields an empty string for a missing key, so the blank check below covers
            // a missing, empty or whitespace-only domain alike.
            val domain = jsonObj.optString("scheme_domain")
            if (domain.isBlank()) {
                ToastUtils.show(MultiLangManager.getString("request_fail"))
                callback.callback(-1, "scheme_domain is empty")
                return
            }
            // 末尾带问号需要去掉
            val tmpDomain = if (domain.endsWith("?")) {
                domain.removeSuffix("?")
            } else {
                domain
            }
            // 确保以 / 结尾
            if (tmpDomain.endsWith("/")) {
                tmpDomain
            } else {
                "$tmpDomain/"
            }
        } catch (e: JSONException) {
            ToastUtils.show(MultiLangManager.getString("request_fail"))
            callback.callback(-1, "invalid JSON format: ${e.message}")
            return
        }
        // Both values come only from onGameEnter, so until it has run with non-blank values every
        // call ends here with -1 and no request is sent.
        if (uid.isBlank() || serverId.isBlank()) {
            ToastUtils.show(MultiLangManager.getString("request_fail"))
            callback.callback(-1, "user not login")
            return
        }
        // 判断一下缓存中是否已经同意过了
        if (ugcAgreementStateCache.containsKey(uid)) {
            if (ugcAgreementStateCache[uid] == true) {
                callback.callback(UgcConst.UGC_HISTORY_AGREE_CALLBACK_RET_CODE, "user has approved")
            } else {
                showUgcAgreementDialog(finalDomain, callback)
            }
        } else {
            getUgcAgreementStatus(finalDomain, callback)
        }
    }

    /**
     * Beyond the m__m check there is no body, so Application is not used here.
     */
    override fun init(context: Application) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, context)
            return
        }
    }

    override fun setEnvironment(env: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, env)
            return
        }
        // 暂时没用上
    }

    override fun setLanguage(lang: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, lang)
            return
        }
    }

    /**
     * This hook and those at indices 8, 10 and 11 have no body beyond the m__m check.
     */
    override fun onGameInitStart() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, *ArrayHelper.EMPTY)
        }
    }

    override fun onGameInitSuccess() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, *ArrayHelper.EMPTY)
        }
    }

    override fun onGameEnter(userId: String, region: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, this, userId, region)
            return
        }

        // 同一个user不用更新
        if (uid != userId || serverId != region) {
            ugcAgreementStateCache.clear()
            uid = userId
            serverId = region
        }
    }

    /**
     * uid, serverId and the cache are left as they are on exit.
     */
    override fun onGameExit() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(10, this, *ArrayHelper.EMPTY)
        }
    }

    override fun onGameReconnection() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, *ArrayHelper.EMPTY)
        }
    }

    /**
     * {"is_agree":false}
     * @param domain 以 / 结尾的 domain
     */
    private fun getUgcAgreementStatus(domain: String, callback: IUgcAgreementCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, this, domain, callback)
            return
        }

        // Read once per request and placed inside a header name, so the token header name differs
        // per game code.
        val gameCode = SDKInfo.game()
        // 接口域名，带入gateway再加上接口路径
        val statusUrl = "${domain}ugc_gateway/v1/bbs/agreement/status"
        val begin = System.currentTimeMillis()
        // A snapshot of uid, so the answer is cached under the user who asked even if onGameEnter
        // changes uid before the response arrives. The headers below read the fields directly.
        val requestUid = uid
        // Shown on the current activity's window. Both onSuccess and onFailure hide it first,
        // before logging or branching.
        ProgressViewUtils.show(ComboApplication.getCurrentActivity()?.window)
        ComboNetClient.default()
            .requestUrl(statusUrl)
            .withClientConfig {
                // A 3-second limit on the whole call and no automatic retry after a connection
                // failure, so an unreachable server turns into onFailure quickly.
                it.callTimeout(3, TimeUnit.SECONDS).retryOnConnectionFailure(false)
            }
            .withRequestConfig { config ->
                config.headers(
                    "x-rpc-ugc_${gameCode}_token" to ugcToken,
                    "x-rpc-ugc_login_uid" to uid,
                    "x-rpc-ugc_login_region" to serverId
                )
                ComboNetClient.fullCommonHeader(config)
                config.get()
            }
            .enqueue(object : ComboResponseCallback<Any>() {
                override fun onSuccess(response: Any?) {
                    ProgressViewUtils.hide(ComboApplication.getCurrentActivity()?.window)
                    h5logDurationReportWrapper(
                        begin,
                        hashMapOf(
                            "function" to "ugc_bbs_agreement_request",
                            "url" to statusUrl,
                            "code" to 0,
                            "msg" to "$response"
                        )
                    )

                    if (response != null) {
                        try {
                            // The body is read through toString, so any response whose string form
                            // is a JSON object works. optBoolean reads any value that is neither a
                            // boolean nor the string "true" as false.
                            val jsonObj = JSONObject(response.toString())
                            if (jsonObj.has("is_agree")) {
                                val isAgree = jsonObj.optBoolean("is_agree")
                                // 缓存状态
                                ugcAgreementStateCache[requestUid] = isAgree
                                // 如果已同意，直接回调，否则打开弹框
                                if (isAgree) {
                                    callback.callback(UgcConst.UGC_HISTORY_AGREE_CALLBACK_RET_CODE, "user has approved")
                                } else {
                                    showUgcAgreementDialog(domain, callback)
                                }
                            } else {
                                ToastUtils.show(MultiLangManager.getString("request_fail"))
                                callback.callback(-1, "response format error")
                            }
                        } catch (e: JSONException) {
                            ToastUtils.show(MultiLangManager.getString("request_fail"))
                            callback.callback(-1, "json error")
                        }
                    } else {
                        ToastUtils.show(MultiLangManager.getString("request_fail"))
                        callback.callback(-1, "response is null")
                    }
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    ProgressViewUtils.hide(ComboApplication.getCurrentActivity()?.window)
                    h5logDurationReportWrapper(
                        begin,
                        hashMapOf(
                            "function" to "ugc_bbs_agreement_request",
                            "url" to statusUrl,
                            "code" to errCode,
                            "msg" to "${t.message}"
                        )
                    )
                    // A token-invalid error shows no toast and ends with its own code. Any other
                    // error shows a toast and ends with -1.
                    if (UgcConst.isTokenInvalid(errCode)) {
                        // token失效
                        callback.callback(UgcConst.UGC_TOKEN_INVALID_CALLBACK_RET_CODE, "token invalid")
                        return
                    }
                    // For -2, the toast text is built from the throwable by ErrorTranslator. Every
                    // other code shows the generic request_fail string.
                    if (errCode == -2) {
                        ToastUtils.show(ErrorTranslator.getErrorMsg(t))
                    } else {
                        ToastUtils.show(MultiLangManager.getString("request_fail"))
                    }
                    callback.callback(
                        -1, "response error"
                    )
                }
            })
    }

    /**
     * 展示协议弹窗
     * @param domain 以 / 结尾的 domain
     */
    internal fun showUgcAgreementDialog(domain: String, callback: IUgcAgreementCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13, this, domain, callback)
            return
        }

        val activity = ComboApplication.getCurrentActivity()
        // A finishing or destroyed activity cannot host the dialog, so the flow ends with -1
        // instead of waiting on a dialog that never appears.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            // Accept starts the approve request, and reject only opens the confirmation. Neither
            // button ends the flow by itself, so the callback stays pending until a later step.
            UgcAgreementDialog(activity, object : UgcAgreementDialogLayout.OnButtonClickListener {
                override fun onAcceptClick() {
                    approveAgreement(domain, callback)
                }

                override fun onRejectClick() {
                    showRejectConfirmDialog(callback)
                }

                // An outside close tears down this dialog and the confirmation over it, whose own
                // close listener then finds it gone, and ends the flow with a single -1.
                override fun onCloseFromOuter() {
                    UgcReconfirmDialog.dismissCurrentDialog()
                    UgcAgreementDialog.dismissCurrentDialog()
                    callback.callback(-1, "joypad disconnect or game close")
                }

            }).show()
        } else {
            ToastUtils.show(MultiLangManager.getString("request_fail"))
            callback.callback(-1, "activity unavailable")
        }
    }

    /**
     * 同意协议
     */
    internal fun approveAgreement(domain: String, callback: IUgcAgreementCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this, domain, callback)
            return
        }

        val gameCode = SDKInfo.game()
        // 接口域名，带入gateway再加上接口路径
        val url = "${domain}ugc_gateway/v1/bbs/agreement/approve"
        val begin = System.currentTimeMillis()
        // Snapshot of the asking user, so the true mark below lands on that uid even if
        // onGameEnter changes uid while the request is running.
        val requestUid = uid
        // Prefers the open agreement dialog's window, so the progress view appears above the
        // dialog. The activity window is the fallback when no dialog is showing.
        ProgressViewUtils.show(
            UgcAgreementDialog.getCurrentDialogWindow()
                ?: ComboApplication.getCurrentActivity()?.window
        )
        ComboNetClient.default()
            .requestUrl(url)
            .withClientConfig {
                it.callTimeout(3, TimeUnit.SECONDS).retryOnConnectionFailure(false)
            }
            .withRequestConfig { config ->
                config.headers(
                    "x-rpc-ugc_${gameCode}_token" to ugcToken,
                    "x-rpc-ugc_login_uid" to uid,
                    "x-rpc-ugc_login_region" to serverId
                )
                ComboNetClient.fullCommonHeader(config)
                // Sent as a POST with an empty map body. The user is identified only by the three
                // ugc headers and the common headers.
                config.post(HashMap())
            }
            .enqueue(object : ComboResponseCallback<Any>() {
                override fun onSuccess(response: Any?) {
                    ProgressViewUtils.hide(
                        UgcAgreementDialog.getCurrentDialogWindow()
                            ?: ComboApplication.getCurrentActivity()?.window
                    )
                    h5logDurationReportWrapper(
                        begin,
                        hashMapOf(
                            "function" to "ugc_bbs_agreement_request",
                            "url" to url,
                            "code" to 0,
                            "msg" to "$response"
                        )
                    )
                    // 成功后关闭dialog
                    UgcAgreementDialog.dismissCurrentDialog()

                    // Marking the user who asked as agreed makes later calls for this user answer 1
                    // without a request. Code 0 means agreement was given in this flow.
                    ugcAgreementStateCache[requestUid] = true
                    callback.callback(UgcConst.UGC_USER_AGREE_CALLBACK_RET_CODE, "user agreed")
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    ProgressViewUtils.hide(
                        UgcAgreementDialog.getCurrentDialogWindow()
                            ?: ComboApplication.getCurrentActivity()?.window
                    )
                    h5logDurationReportWrapper(
                        begin,
                        hashMapOf(
                            "function" to "ugc_bbs_agreement_request",
                            "url" to url,
                            "code" to errCode,
                            "msg" to "${t.message}"
                        )
                    )
                    // A token-invalid error closes the agreement dialog and ends the flow. On any
                    // other failure only a toast is shown and the dialog stays open, so the flow
                    // continues with the user's next button press.
                    if (UgcConst.isTokenInvalid(errCode)) {
                        UgcAgreementDialog.dismissCurrentDialog()
                        callback.callback(UgcConst.UGC_TOKEN_INVALID_CALLBACK_RET_CODE, "token invalid")
                        return
                    }
                    if (errCode == -2) {
                        ToastUtils.show(ErrorTranslator.getErrorMsg(t))
                    } else {
                        ToastUtils.show(MultiLangManager.getString("request_fail"))
                    }
                }
            })
    }

    /**
     * 展示协议拒绝确认弹窗
     */
    internal fun showRejectConfirmDialog(callback: IUgcAgreementCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, this, callback)
            return
        }

        val activity = ComboApplication.getCurrentActivity()
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            val reconfirmDialog =
                UgcReconfirmDialog(activity, object : UgcReconfirmDialogLayout.OnButtonClickListener {
                    // Closes both dialogs and ends with the refuse code. The cache keeps its false
                    // entry, so this user's next call reopens the dialog without a status request.
                    override fun onExitClick() {
                        UgcReconfirmDialog.dismissCurrentDialog()
                        UgcAgreementDialog.dismissCurrentDialog()
                        callback.callback(UgcConst.UGC_USER_REFUSE_CALLBACK_RET_CODE, "user refused")
                    }

                    // Closes only the confirmation. The agreement dialog stays open beneath it and
                    // the flow is still pending.
                    override fun onReReadClick() {
                        UgcReconfirmDialog.dismissCurrentDialog()
                    }

                    override fun onCloseFromOuter() {
                        UgcReconfirmDialog.dismissCurrentDialog()
                        UgcAgreementDialog.dismissCurrentDialog()
                        callback.callback(-1, "joypad disconnect or game close")
                    }

                })
            // 强制确认，不能取消
            reconfirmDialog.setCancelable(false)
            reconfirmDialog.setCanceledOnTouchOutside(false)
            reconfirmDialog.show()
        } else {
            ToastUtils.show(MultiLangManager.getString("request_fail"))
            callback.callback(-1, "activity unavailable")
        }
    }

    /**
     * One result sink for the whole flow: every step reports a code and message through it.
     * showBbsAgreement adapts it to the caller's IInvokeCallback.
     */
    internal interface IUgcAgreementCallback {

        fun callback(code: Int, msg: String)
    }

    /**
     * Routes calls by their name string to this object's methods. It has its own m__m, using
     * indices 0 and 1.
     */
    object Dispatcher : IComboDispatcher {

        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke(functionName: String, params: String?, index: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, functionName, params, index)
                return
            }
            // A null params becomes "". The raw string is what gets passed on.
            val jsonParam = params ?: ""
            // The whole params string becomes the token, not a field parsed from it.
            if (functionName == "set_token") {
                setToken(jsonParam)
            } else if (functionName == "show_bbs_agreement") {
                // The raw params string is parsed inside showBbsAgreementInternal for
                // "scheme_domain".
                showBbsAgreement(
                    jsonParam,
                    DefaultInvokeCallback(index, "show_bbs_agreement", "ugc")
                )
            } else {
                // 未找到对应的 function
                if (index >= 0) {
                    DefaultInvokeCallback(index, "", "")
                        .callback(ComboInternal.NO_SUCH_METHOD, "no such method: $functionName found in combo.")
                }
            }
        }

        /**
         * No names are handled here. Unless the call is redirected, each call returns a JSON
         * string with ret "-10" and this Dispatcher's class name; for example, the name foo yields
         * a message ending with "no such method: foo found in" followed by that name.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                return runtimeDirector.invocationDispatch(
                    1,
                    this,
                    functionName,
                    params
                ) as String
            }
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }
    }

    /**
     * Empty until setToken runs, in which case the token header is sent with an empty value.
     */
    @JvmField
    internal var ugcToken = ""

    /**
     * Set only by onGameEnter. A blank value makes showBbsAgreementInternal end with "user not
     * login".
     */
    @JvmField
    internal var uid = ""

    /**
     * Paired with uid. A blank value here also blocks the flow, and the value is sent as the login
     * region header.
     */
    @JvmField
    internal var serverId = ""

    /**
     * Keyed by uid alone, and onGameEnter clears it whenever either uid or region changes. True
     * follows a server is_agree of true or a successful approve, and false follows a server
     * is_agree of false. The map is concurrent because network callbacks write it.
     */
    @JvmField
    internal val ugcAgreementStateCache = ConcurrentHashMap<String, Boolean>()

    /**
     * Same text as the key that showBbsAgreementInternal parses, though that code uses its own
     * literal rather than this constant.
     */
    const val SCHEME_DOMAIN: String = "scheme_domain"

    /**
     * Same text as the key read from the status response, though getUgcAgreementStatus uses its
     * own literal rather than this constant.
     */
    const val AGREE_KEY: String = "is_agree"
}
