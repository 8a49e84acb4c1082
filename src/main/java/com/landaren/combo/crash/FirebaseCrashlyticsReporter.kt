/*
 * Maps the crash module contract onto Firebase Crashlytics and fetches
 * FirebaseCrashlytics.getInstance() inside each operation. Null inputs are dropped instead of
 * forwarded, and the init and game lifecycle hooks do nothing. The nested Dispatcher takes a
 * function name and a raw params string, then routes each name in ICrashModule.InvokeName to the
 * matching method. Only the custom-key route reads the params as JSON. An unknown name gets a
 * NO_SUCH_METHOD callback, and invokeReturn answers every name with an error JSON string.
 */
package com.landaren.combo.crash

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import org.json.JSONObject

object FirebaseCrashlyticsReporter: ICrashModule {
    override fun initCrashReporter(application: Application?) {
    }

    override fun setCustomKey(key: String?, value: Any?) {
        if (key == null) {
            return
        }
        val instance = FirebaseCrashlytics.getInstance()
        // Smart casts pick the matching Crashlytics overload; a null value or any other type, such
        // as a nested JSONObject, reaches the throwing branch.
        when (value) {
            is Int -> {
                instance.setCustomKey(key, value)
            }
            is Boolean -> {
                instance.setCustomKey(key, value)
            }
            is String -> {
                instance.setCustomKey(key, value)
            }
            is Long -> {
                instance.setCustomKey(key, value)
            }
            is Float -> {
                instance.setCustomKey(key, value)
            }
            is Double -> {
                instance.setCustomKey(key, value)
            }
            else -> {
                throw IllegalArgumentException("Crashlytics custom value error. Only support int/boolean/String/long/float/double")
            }
        }
    }

    override fun appendLog(message: String?) {
        if (message == null) {
            return
        }

        FirebaseCrashlytics.getInstance().log(message)
    }

    override fun setUserId(id: String?) {
        if (id == null) {
            return
        }

        FirebaseCrashlytics.getInstance().setUserId(id)
    }

    override fun recordException(e: Exception?) {
        if (e == null) {
            return
        }
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    override fun deleteUnsentReports() {
        FirebaseCrashlytics.getInstance().deleteUnsentReports()
    }

    override fun enableReport(enableString: String?) {
        // Only the exact string "1" enables collection; null, "0" or "true" all disable it.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled("1" == enableString)
    }

    /**
     * Throws unconditionally, so a CRASH_IN_JAVA dispatch raises the exception in the caller with
     * params as the message.
     */
    fun crashInJava(param: String) {
        throw RuntimeException(param)
    }

    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {

    }

    override fun setLanguage(lang: String) {

    }

    override fun onGameInitStart() {

    }

    override fun onGameInitSuccess() {
    }

    override fun onGameEnter(userId: String, region: String) {
    }

    override fun onGameReconnection() {
    }

    override fun onGameExit() {
    }
    object Dispatcher: IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackInd: Int) {
            // A null params string becomes empty, and JSONObject("") throws, so parsing then falls
            // back to an empty object.
            val paramsWrapper = params?:""
            var paramsJsonObj = try {
                JSONObject(paramsWrapper)
            } catch (e:Exception) {
                JSONObject()
            }
            when(functionName) {
                ICrashModule.InvokeName.ENABLE_REPORT -> {
                    // This route, along with append, crash and user id, uses the raw params string
                    // rather than the parsed JSON, so params "1" enables reporting.
                    enableReport(paramsWrapper)
                }
                ICrashModule.InvokeName.SET_CUSTOM_KEY -> {
                    // A missing key is null, which setCustomKey skips. A missing "value" is null
                    // and throws.
                    setCustomKey(paramsJsonObj.optString("key", null), paramsJsonObj.opt("value"))
                }
                ICrashModule.InvokeName.APPEND_LOG -> {
                    appendLog(paramsWrapper)
                }
                ICrashModule.InvokeName.CRASH_IN_JAVA -> {
                    crashInJava(paramsWrapper)
                }
                ICrashModule.InvokeName.DELETE_UNSENT_EVENT -> {
                    deleteUnsentReports()
                }
                ICrashModule.InvokeName.SET_USER_ID -> {
                    // A null params string arrives here as "", so setUserId receives an empty id
                    // rather than skipping.
                    setUserId(paramsWrapper)
                }
                else -> {
                    // A negative callback index means the caller expects no reply, so an unknown
                    // name is then silently ignored.
                    if (callbackInd >= 0) {
                        DefaultInvokeCallback(callbackInd, "", "").callback(ComboInternal.NO_SUCH_METHOD, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            var ret = ""
            when(functionName) {
                else -> {
                    // No function names are handled here, so every call returns this JSON with ret
                    // "-10" and the dispatcher's class name.
                    ret = "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher::class.java.name}\"}"
                }
            }
            return ret
        }

    }
}
