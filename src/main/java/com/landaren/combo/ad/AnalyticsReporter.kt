/*
 * Forwards analytics calls to Firebase Analytics, and passes consent and login events on to
 * ConsentManager. Every method of the outer object first asks the RuntimeDirector `m__m` whether
 * its own index is redirected; if so, the arguments go to `invocationDispatch` and the local body
 * is skipped. `init`/`initAnalysis` must run first to set `mAnalytics` and `appContext`; until
 * then most Firebase calls are silent no-ops through safe calls. Collection starts disabled and is
 * switched on only after `onLogin`, with AnalyticsBlacklistHelper having the final say. The nested
 * Dispatcher turns name-plus-JSON-string calls into calls on this object.
 */
package com.landaren.combo.ad

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.InstallTimeUtils
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import com.landaren.combo.ad.consent.ConsentManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description Google Analytics Reporter
 */
object AnalyticsReporter : IAdReport {

    /**
     * Key under which the install time in seconds is added to the default event parameters; a
     * value the caller already supplied under this key is kept.
     */
    const val INSTALL_TIME = "install_time"

    /**
     * Stays null until initAnalysis runs, so every `mAnalytics?.` call before that does nothing.
     */
    @JvmField
    var mAnalytics: FirebaseAnalytics? = null

    /**
     * When non-null and `isRedirect(n)` is true for a method's index, that method hands its
     * arguments to `invocationDispatch` and returns without running its own body; each method of
     * this object passes its own distinct index, 0 through 26.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * 上报事件
     *
     * @param event event name
     * @param ext eventData
     */
    fun trackEvent(event: String?, ext: JSONObject?) {
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, event, ext)
            return
        }
        if (null == event) return
        // Converted with jsonToValueBundle, so whole-number values reach Firebase as Long rather
        // than Int.
        this.logEvent(event, this.jsonToValueBundle(ext))
    }

    /**
     * 是否允许上报
     *
     * @param enable "1" 为允许
     */
    fun enableAnalytics(enable: String?) {
        if (m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1, this, enable)
            return
        }
        // Only the exact string "1" enables collection; null or any other string disables it, and
        // setCollectionEnable ignores both while no user is logged in.
        this.setCollectionEnable(enable == "1")
    }

    /**
     * 配置默认参数
     *
     * @param params 默认参数
     */
    fun configDefaultParams(params: String?) {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, params)
            return
        }
        // A null or empty string still goes through setDefaultEventParameters, so the defaults are
        // reset to just install_time when the install time is known.
        if (null == params || TextUtils.isEmpty(params)) {
            this.setDefaultEventParameters(null)
            return
        }
        try {
            // withInstallTime runs here and again inside setDefaultEventParameters; the second
            // pass changes nothing because the key is already present. Malformed JSON only prints
            // a stack trace and leaves the previous defaults in place.
            this.setDefaultEventParameters(withInstallTime(jsonToBundle(JSONObject(params))))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * 配置用户 ID
     *
     * @param userId 用户 ID
     */
    fun configUserId(userId: String?) {
        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, this, userId)
            return
        }
        if (null == userId) return
        this.setUserId(userId)
    }

    /**
     * 配置用户属性
     *
     * @param propsName  属性 Name
     * @param propsValue 属性 Value
     */
    fun configUserProps(propsName: String?, propsValue: String?) {
        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, this, propsName, propsValue)
            return
        }
        if (null == propsName || null == propsValue) {
            return
        }
        this.setUserProperty(propsName, propsValue)
    }

    /**
     * Tasks.await blocks the calling thread for up to timeOutSecond seconds and throws
     * TimeoutException if the task has not finished by then; the Dispatcher calls this from a
     * thread of its own.
     */
    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    override fun getFirebaseAppInstanceId(timeOutSecond: Long): String? {
        if (m__m?.isRedirect(5) == true) {
            return m__m?.invocationDispatch(5, this, timeOutSecond) as String?
        }
        if (null == mAnalytics) {
            return null
        }
        // A blacklisted client gets null, the same result as an uninitialized one.
        if (AnalyticsBlacklistHelper.isInBlacklist()) {
            return null
        }

        return Tasks.await(
            mAnalytics!!.appInstanceId,
            timeOutSecond, TimeUnit.SECONDS
        )
    }

    override fun refreshBlacklistConfig(isEnable: Boolean, version: Int) {
        if (m__m?.isRedirect(6) == true) {
            m__m?.invocationDispatch(6, this, isEnable, version)
            return
        }
        AnalyticsBlacklistHelper.init(isEnable, version)
    }

    /**
     * Set by onLogin and cleared by onLogout; while it is false, setCollectionEnable drops its
     * argument.
     */
    @JvmField
    var isUserAlreadyLogin: Boolean = false

    /**
     * Builds event parameters recursively: nested objects become nested Bundles, and Int is
     * widened to Long. For example, {"lv":3,"f":{"a":true}} gives lv=3L and f=Bundle{a=true}.
     * Arrays, and JSON null (JSONObject.NULL rather than Kotlin null), fall to the last branch and
     * are stored as their string form.
     */
    private fun jsonToValueBundle(jsonObject: JSONObject?): Bundle {
        if (m__m?.isRedirect(7) == true) {
            return m__m?.invocationDispatch(7, this, jsonObject) as Bundle
        }
        val bundle = Bundle()
        if (jsonObject == null) {
            return bundle
        }
        val iterator = jsonObject.keys()

        while (iterator.hasNext()) {
            val key = iterator.next()
            val value: Any? = jsonObject.opt(key) ?: continue
            if (value is JSONObject) {
                bundle.putBundle(key, jsonToValueBundle(value))
            } else if (value is Int) {
                bundle.putLong(key, value.toLong())
            } else if (value is Long) {
                bundle.putLong(key, value)
            } else if (value is Float) {
                bundle.putFloat(key, value)
            } else if (value is Double) {
                bundle.putDouble(key, value)
            } else if (value is Boolean) {
                bundle.putBoolean(key, value)
            } else if (value is String) {
                bundle.putString(key, value)
            } else {
                bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    /**
     * Same walk as jsonToValueBundle, but Int stays Int; this version is used for the default
     * event parameters.
     */
    private fun jsonToBundle(jsonObject: JSONObject?): Bundle {
        if (m__m?.isRedirect(8) == true) {
            return m__m?.invocationDispatch(8, this, jsonObject) as Bundle
        }
        val bundle = Bundle()
        if (jsonObject == null) {
            return bundle
        }
        val iterator = jsonObject.keys()

        while (iterator.hasNext()) {
            val key = iterator.next()
            val value: Any? = jsonObject.opt(key) ?: continue
            if (value is JSONObject) {
                bundle.putBundle(key, jsonToBundle(value))
            } else if (value is Int) {
                bundle.putInt(key, value)
            } else if (value is Long) {
                bundle.putLong(key, value)
            } else if (value is Float) {
                bundle.putFloat(key, value)
            } else if (value is Double) {
                bundle.putDouble(key, value)
            } else if (value is Boolean) {
                bundle.putBoolean(key, value)
            } else if (value is String) {
                bundle.putString(key, value)
            } else {
                bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    /**
     * No local body: this call and setLanguage only do something when redirected.
     */
    override fun setEnvironment(env: Int) {
        if (m__m?.isRedirect(9) == true) {
            m__m?.invocationDispatch(9, this, env)
            return
        }
    }

    override fun setLanguage(language: String) {
        if (m__m?.isRedirect(10) == true) {
            m__m?.invocationDispatch(10, this, language)
            return
        }
    }

    @JvmField
    var appContext: Context? = null

    override fun initAnalysis(applicationContext: Context) {
        if (m__m?.isRedirect(11) == true) {
            m__m?.invocationDispatch(11, this, applicationContext)
            return
        }
        // Must be set before withInstallTime on the last line of this method, or install_time
        // would be left out of the initial defaults.
        appContext = applicationContext.applicationContext
        mAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        // Nothing is collected until onLogin switches collection on.
        mAnalytics?.setAnalyticsCollectionEnabled(false)
        setDefaultEventParameters(withInstallTime(null))
    }

    override fun onLogin(userId: String?) {
        if (m__m?.isRedirect(12) == true) {
            m__m?.invocationDispatch(12, this, userId)
            return
        }
        isUserAlreadyLogin = true
        // Login asks for collection on, but the state that is actually set is what
        // AnalyticsBlacklistHelper.isReportEnable returns for a requested true.
        mAnalytics?.setAnalyticsCollectionEnabled(AnalyticsBlacklistHelper.isReportEnable(true))
        ConsentManager.onLogin(userId)
    }

    override fun onLogout() {
        if (m__m?.isRedirect(13) == true) {
            m__m?.invocationDispatch(13, this, *ArrayHelper.EMPTY)
            return
        }
        isUserAlreadyLogin = false
        // Logout turns collection off regardless of the blacklist or any earlier enableAnalytics
        // call.
        mAnalytics?.setAnalyticsCollectionEnabled(false)
        ConsentManager.onLogout()
    }

    override fun logEvent(eventName: String, params: Bundle?) {
        if (m__m?.isRedirect(14) == true) {
            m__m?.invocationDispatch(14, this, eventName, params)
            return
        }
        // Events are dropped while blacklisted even if collection is on.
        if (AnalyticsBlacklistHelper.isInBlacklist()) {
            return
        }
        mAnalytics?.logEvent(eventName, params)
    }

    override fun setDefaultEventParameters(params: Bundle?) {
        if (m__m?.isRedirect(15) == true) {
            m__m?.invocationDispatch(15, this, params)
            return
        }
        // A non-null params bundle is changed in place, since withInstallTime puts install_time
        // into the same object.
        mAnalytics?.setDefaultEventParameters(withInstallTime(params))
    }

    override fun setUserProperty(name: String, value: String) {
        if (m__m?.isRedirect(16) == true) {
            m__m?.invocationDispatch(16, this, name, value)
            return
        }
        mAnalytics?.setUserProperty(name, value)
    }

    override fun setUserId(userId: String) {
        if (m__m?.isRedirect(17) == true) {
            m__m?.invocationDispatch(17, this, userId)
            return
        }
        mAnalytics?.setUserId(userId)
    }

    override fun setCollectionEnable(isEnable: Boolean) {
        if (m__m?.isRedirect(18) == true) {
            m__m?.invocationDispatch(18, this, isEnable)
            return
        }
        // Requests made before login are discarded, not stored; at login, onLogin asks for true
        // rather than any value passed here earlier.
        if (!isUserAlreadyLogin) {
            ComboLog.d("FA setCollectionEnable: user not login, ignore")
            return
        }
        mAnalytics?.setAnalyticsCollectionEnabled(AnalyticsBlacklistHelper.isReportEnable(isEnable))
    }

    override fun checkAndShowConsentBanner(consentLevel: String, callback: IInvokeCallback) {
        if (m__m?.isRedirect(19) == true) {
            m__m?.invocationDispatch(19, this, consentLevel, callback)
            return
        }
        ConsentManager.checkAndShowConsentBanner(consentLevel, callback)
    }

    /**
     * Returns params untouched when appContext is unset or the install time is 0 or less.
     * Otherwise it adds the time, e.g. a null params and install time 1234 give a new
     * Bundle{install_time=1234L}, while an existing install_time=5 stays 5.
     */
    private fun withInstallTime(params: Bundle?): Bundle? {
        if (m__m?.isRedirect(20) == true) {
            return m__m?.invocationDispatch(20, this, params) as Bundle?
        }
        val ctx = appContext ?: return params
        val installTimeSec = InstallTimeUtils.getInstallTime(ctx)
        if (installTimeSec <= 0L) return params
        val bundle = params ?: Bundle()
        if (!bundle.containsKey(INSTALL_TIME)) {
            bundle.putLong(INSTALL_TIME, installTimeSec)
        }
        return bundle
    }


    override fun init(context: Application) {
        if (m__m?.isRedirect(21) == true) {
            m__m?.invocationDispatch(21, this, context)
            return
        }
        this.initAnalysis(context)
    }

    override fun onGameReconnection() {
        if (m__m?.isRedirect(22) == true) {
            m__m?.invocationDispatch(22, this, *ArrayHelper.EMPTY)
            return
        }
        // Same ConsentManager as the one imported, written fully qualified.
        com.landaren.combo.ad.consent.ConsentManager.onGameReconnection()
    }

    /**
     * This hook and the three after it have no local body and only act when redirected.
     */
    override fun onGameInitStart() {
        if (m__m?.isRedirect(23) == true) {
            m__m?.invocationDispatch(23, this, *ArrayHelper.EMPTY)
            return
        }
    }

    override fun onGameInitSuccess() {
        if (m__m?.isRedirect(24) == true) {
            m__m?.invocationDispatch(24, this, *ArrayHelper.EMPTY)
            return
        }
    }

    override fun onGameEnter(userId: String, region: String) {
        if (m__m?.isRedirect(25) == true) {
            m__m?.invocationDispatch(25, this, userId, region)
            return
        }
    }

    override fun onGameExit() {
        if (m__m?.isRedirect(26) == true) {
            m__m?.invocationDispatch(26, this, *ArrayHelper.EMPTY)
            return
        }
    }

    /**
     * The game's calls by name: the old module's calls without their "ad_" prefix, the consent
     * banner, and the app instance id (looked up off the calling thread, as it blocks).
     */
    object Dispatcher : IComboDispatcher {
        /**
         * Module name passed to every DefaultInvokeCallback this dispatcher creates.
         */
        const val MODULE_NAME = "analytics"

        /**
         * params is parsed once; null or unparseable input becomes an empty JSONObject, so the opt
         * lookups fall back to their defaults. Three calls take the raw string instead of JSON:
         * null params reach them as "", so set_user_id would set an empty id and
         * set_default_event_parameters would reset the defaults.
         */
        override fun invoke(functionName: String, params: String?, callbackInd: Int) {
            val paramsWrapper = params ?: ""
            val paramsJsonObj = try {
                JSONObject(paramsWrapper)
            } catch (e: Exception) {
                JSONObject()
            }
            // A negative callbackInd means the caller wants no reply; the consent banner then gets
            // a do-nothing callback because ConsentManager takes a non-null one.
            val callback = if (callbackInd >= 0) DefaultInvokeCallback(callbackInd, functionName, MODULE_NAME) else null
            when (functionName) {
                "track_event" -> trackEvent(paramsJsonObj.optString("event", null), paramsJsonObj.optJSONObject("ext"))
                "set_analytics_collection_enabled" -> enableAnalytics(paramsWrapper)
                "set_default_event_parameters" -> configDefaultParams(paramsWrapper)
                "set_user_id" -> configUserId(paramsWrapper)
                "set_user_property" ->
                    configUserProps(paramsJsonObj.optString("name", null), paramsJsonObj.optString("property", null))
                "check_and_show_consent_banner" -> checkAndShowConsentBanner(
                    paramsJsonObj.optString("consent_level"),
                    callback ?: object : IInvokeCallback {
                        override fun callback(code: Int, msg: String, data: Any?) {}
                    })
                "get_firebase_app_instance_id" -> thread {
                    try {
                        val id = getFirebaseAppInstanceId(paramsJsonObj.optLong("timeout", 5))
                        // null (not initialized or blacklisted) is reported as code -1, the same
                        // code used for exceptions.
                        if (id == null) callback?.callback(-1, "no app instance id") else callback?.callbackSuccess("success", id)
                    } catch (e: Exception) {
                        callback?.callback(-1, e.toString())
                    }
                }
                else -> callback?.callback(ComboInternal.NO_SUCH_METHOD, "no such method: $functionName found in combo.")
            }
        }

        /**
         * No method here returns a value synchronously, so every name gets ret -10 with the
         * function name and this class's name.
         */
        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":-10,\"msg\":\"no such method: $functionName found in ${Dispatcher::class.java.name}\"}"
    }
}
