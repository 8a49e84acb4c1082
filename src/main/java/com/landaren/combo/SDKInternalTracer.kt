/*
 * Builds trace events for SDK activity and passes each one to H5LogProxy.recordEvent as a
 * key-value map. Each public report method sets a module name (function, notify or callback) and
 * its own extra pairs, then calls reportInternal. reportInternal skips auto-test runs and
 * blacklisted names, removes amount fields from overseas login_pay params, and adds account JSON
 * from getAccountInfo, the stored roleInfo and the combo version. setGameRoleInfo only stores a
 * value that later reports read, so events sent before it is called have no combo_role. Every
 * method first checks the RuntimeDirector field; when isRedirect is true for that method's index,
 * it hands its arguments to invocationDispatch and skips its own body.
 */
package com.landaren.combo

import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.trace.H5LogProxy
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object SDKInternalTracer {

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Holds the last value given to setGameRoleInfo. Every report reads it and sends it as
     * combo_role when it is non-null. Nothing here clears it, so it stays until it is replaced.
     */
    @JvmField
    var roleInfo: String? = null

    /**
     * 游戏调用setGameRoleInfo静默上报
     */
    fun setGameRoleInfo(innerRoleInfo: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, *arrayOf(
                    innerRoleInfo
                )
                )
                return
            }
        }
        roleInfo = innerRoleInfo
    }

    /**
     * 游戏调用接口上报
     */
    fun reportInvoke(index: Int, funcName: String, invokeParams: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect(2)) {
                runtimeDirector.invocationDispatch(2, this, *arrayOf(
                    index,
                    funcName,
                    invokeParams
                )
                )
                return
            }
        }
        // The event gets module function and combo_index. reportInvokeReturn uses the same module
        // but adds combo_result instead, so the two kinds of event differ only by which extra key
        // is present.
        reportInternal(
            "function",
            funcName,
            invokeParams,
            "combo_index" to index
        )
    }

    /**
     * sdk通知
     */
    fun reportNotify(notifyParam: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, *arrayOf(
                    notifyParam
                )
                )
                return
            }
        }
        // Both module and event_name are notify, so the payload appears only in combo_param.
        reportInternal("notify", "notify", notifyParam)
    }

    /**
     * sdk回调通知
     */
    fun reportCallback(index: Int, funcName: String, callback: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, *arrayOf(
                    index,
                    funcName,
                    callback
                )
                )
                return
            }
        }
        // Params are null, so no combo_param is set, and the callback text goes in combo_callback
        // instead.
        reportInternal(
            "callback",
            funcName,
            null,
            "combo_index" to index,
            "combo_callback" to callback
        )
    }

    fun reportInvokeReturn(funcName: String?, invokeParams: String?, result: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect(5)) {
                runtimeDirector.invocationDispatch(5, this, *arrayOf(
                    funcName,
                    invokeParams,
                    result
                )
                )
                return
            }
        }
        reportInternal("function", funcName, invokeParams, "combo_result" to result)
    }

    private fun reportInternal(
        actionName: String,
        funcName: String?,
        invokeParams: String?,
        vararg extra: Pair<String, Any?>
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect(6)) {
                runtimeDirector.invocationDispatch(6, this, *arrayOf(
                    actionName,
                    funcName,
                    invokeParams,
                    extra
                )
                )
                return
            }
        }

        // While the launch module reports a global auto test, every event is dropped. A null
        // launch module does not block reporting.
        val launchInternal: ILaunchModuleInternal? = ComboInternal.launchInternal()
        if (launchInternal != null && launchInternal.isGlobalAutoTest()){
            return
        }
        // Only an exact name match is blocked. A null funcName never matches, so it is reported
        // with a null event_name.
        if (reportBlackList.contains(funcName)) {
            ComboLog.d("funcName in reportBlackList, actionName:$actionName funcName:$funcName invokeParams:$invokeParams extra:$extra")
            return
        }
        val map = HashMap<String, Any?>()
        map["module"] = actionName
        map["event_name"] = funcName
        // combo_param is set to the raw string before any parsing, so if Gson throws on a payload
        // that is not an object, the original text is kept.
        invokeParams?.let {
            map["combo_param"] = invokeParams
            try {
                // Only for overseas configs, login_pay params are parsed again and amount and
                // price_tier are removed. For example, an object with amount, price_tier and item
                // is sent with item only.
                if (TextUtils.equals(funcName, "login_pay")
                    && ConfigCenter.currentConfig().isOversea()
                ) {
                    val paramObj = Gson().fromJson(invokeParams, JsonObject::class.java)
                    paramObj.remove("amount")
                    paramObj.remove("price_tier")
                    map["combo_param"] = paramObj.toString()
                }
            } catch (e: Throwable) {
                // 解析失败时保留原始参数
            }
        }
        getAccountInfo()?.also { json ->
            map["combo_account"] = json
        }
        roleInfo?.also {
            map["combo_role"] = it
        }
        // Extras are written last, so a pair whose key matched a fixed field such as module would
        // overwrite that field.
        map["sdk_version"] = SDKInfo.comboVersion
        extra.forEach {
            map[it.first] = it.second
        }
        H5LogProxy.recordEvent(map)
    }

    /**
     * Returns the current login as a JSON string, or null when there is no login data; in that
     * case the event has no combo_account.
     */
    private fun getAccountInfo(): String? {
        val runtimeDirector = m__m
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect(7)) {
                return runtimeDirector.invocationDispatch(
                    7,
                    this,
                    *ArrayHelper.EMPTY
                ) as String?
            }
        }
        val data = ComboInternal.accountChannelInternal().getLoginData()
        if (data == null) {
            return null
        }
        val json = JSONObject()
        json.put("open_id", data.getOpenId())
        json.put("combo_token", data.getToken())
        json.put("account_type", data.getAccountType())
        json.put("data", data.getData())
        json.put("guest", data.getGuest())
        json.put("channel_token", data.getChannelToken())
        // is_new_register is added only when the flag is known. A null flag leaves the key out
        // instead of writing false.
        val newAccount = data.isNewAccount()
        if (newAccount != null) {
            json.put("is_new_register", newAccount)
        }
        return json.toString()
    }

    /**
     * Function names that are not traced. reportInternal checks them by exact string match against
     * funcName before building any map.
     */
    @JvmField
    val reportBlackList = listOf(
        "report_report_event",
        "download_update_progress",
        "h5log_upload",
        "login_has_scan_func",
        "vox_update_self_position",
        "vox_get_send_audio_stream_level",
        "vox_get_recv_audio_stream_level",
        "update_self_position",
        "get_send_audio_stream_level",
        "get_recv_audio_stream_level",
        "query_steps",
    )

    /**
     * 空实现，仅保留热修复分发入口
     */
    fun init() {
        val runtimeDirector = m__m
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                return
            }
        }
    }

}
