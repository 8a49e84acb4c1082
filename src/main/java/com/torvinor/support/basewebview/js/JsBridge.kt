package com.torvinor.support.basewebview.js

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.notifyevent.JsNotifyEvent
import org.json.JSONException
import org.json.JSONObject

/**
 * The page's way to the SDK (a JavaScript interface): the page calls invoke with
 * {"method", "params", "callback"}; the function registered under method in JsFactory when this
 * bridge was made runs on the main thread and answers the page's function callback with
 * {"retcode", "message", "data"}. The SDK sends the page events through callGameJS.
 */
class JsBridge(private val webView: WebView, private val type: WebviewType, private val typeValue: Int) {
    // taken now, so that a later page's registrations or removals leave this page's own
    private val handlers = JsFactory.handlers()
    private val main = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun invoke(message: String) {
        main.post {
            val json = try {
                JSONObject(message)
            } catch (e: JSONException) {
                WebviewH5Log.h5Report("js_bridge_bad_call", typeValue, mapOf("message" to message), type)
                return@post
            }
            val method = json.optString("method")
            val callback = json.optString("callback").ifEmpty { null }
            val handler = handlers[method]
            if (handler == null) {
                answer(callback, -10, "no such method: $method", null)
            } else {
                handler.handle(this, json.optJSONObject("params") ?: JSONObject(), callback)
            }
        }
    }

    /** Calls the page's function callback with the answer; no callback, no answer. */
    fun answer(callback: String?, retcode: Int, message: String, data: Any?) {
        callback ?: return
        val json = JsonObject()
        json.addProperty("retcode", retcode)
        json.addProperty("message", message)
        json.add("data", GSON.toJsonTree(data))
        run("$callback($json)")
    }

    /** Sends the page an event: window.onGameEvent gets it. */
    fun callGameJS(event: JsNotifyEvent) {
        run("window.onGameEvent && window.onGameEvent(${GSON.toJson(event)})")
    }

    private fun run(script: String) {
        main.post { webView.evaluateJavascript(script, null) }
    }

    private companion object {
        val GSON = Gson()
    }
}
