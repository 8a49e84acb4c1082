/*
 * Links the game's notice calls to NoticeHandler. init hands the application to the handler, and
 * setLanguage stores a language that takes precedence over the caller's. Dispatcher turns each
 * named call and its JSON params into a handler call. It answers with code 0 after the handler
 * returns, except in three cases: show_announcement leaves the answer to the handler,
 * show_pop_notice answers by its result, and unknown names get NO_SUCH_METHOD. invokeReturn always
 * answers NO_SUCH_METHOD.
 */
package com.torvinor.module.notice

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.INoticeModule
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The notice module that the game calls (module NAME): its calls go to NoticeHandler. Opened
 * notices answer when they close; the red points, the pop-up notice and the page's events come
 * as events.
 */
object NoticeModule : INoticeModule {
    const val NAME = "notice"

    /** Shows the notice page at once, without its fade-in. */
    @JvmField
    var announcementShowWithoutAnimator = false

    /** Told each time a notice page closes. */
    val onAnnouncementEvents = CopyOnWriteArrayList<INoticeModule.IAnnouncementEvent>()

    private var language: String? = null

    /**
     * The language set through setLanguage comes first, then the caller info's language, and an
     * empty string when neither is set.
     */
    fun getLanguage(): String = language ?: SDKInfo.getCallerInfo().language ?: ""

    override fun init(context: Application) {
        NoticeHandler.instance.attachBaseContext(context)
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
        language = lang
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Params that are null, empty or not a JSON object become an empty object. Every opt
            // call below then falls back to its default: an empty string, or true for is_save.
            val json = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            // a negative index asks for no answer
            val callback: IInvokeCallback = if (index >= 0) DefaultInvokeCallback(index, functionName, NAME) else NO_ANSWER
            val handler = NoticeHandler.instance
            when (functionName) {
                "init_url" -> handler.initUrl(json.optString("url"), json.optBoolean("is_save", true))
                "set_game_config" -> handler.setGameConfig(json.optString("game"), json.optString("game_biz"))
                "set_server_id" -> {
                    // The server id goes into the shared game data as well as to the handler.
                    SDKData.getInstance().gameData.serverId = json.optString("server_id")
                    handler.setServerId(json.optString("server_id"))
                }
                "show_announcement" -> {
                    // answered when the notices close (or at once when they cannot open)
                    handler.open(callback, stringMap(json))
                    return
                }
                "show_announcement_with_params" -> handler.showAnnouncementWithSpecificParams(HashMap(stringMap(json)),
                    object : INoticeModule.IAnnouncementHandler {
                        // Each page event reaches the game as an announcement_event notification,
                        // while the call itself is answered with success at once.
                        override fun onEvent(event: String) {
                            InvokeNotify.notify("announcement_event", event)
                        }
                    })
                "close_announcement" -> handler.closeNotice()
                "has_pop_notice" -> handler.hasPopNotice()
                "show_pop_notice" -> {
                    if (handler.showPopNotice()) callback.callback(0, "success") else callback.callback(-1, "no pop notice")
                    return
                }
                "clear_auth_key" -> handler.clearAuthKey()
                else -> {
                    callback.callback(ComboInternal.NO_SUCH_METHOD, "no such method: $functionName found in combo.")
                    return
                }
            }
            // Reached by each branch without its own return, right after its handler call returns.
            callback.callback(0, "success")
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            return "{\"ret\":${ComboInternal.NO_SUCH_METHOD},\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }

        private val NO_ANSWER = object : IInvokeCallback {
            override fun callback(code: Int, msg: String, data: Any?) {
            }
        }

        /**
         * Keeps every top-level key. Numbers, booleans and nested objects or arrays become their
         * text form.
         */
        private fun stringMap(json: JSONObject): Map<String, String> =
            json.keys().asSequence().associateWith { json.optString(it) }
    }
}
