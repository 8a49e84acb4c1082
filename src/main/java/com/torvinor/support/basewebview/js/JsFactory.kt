package com.torvinor.support.basewebview.js

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** A function that the SDK's pages call by name through JsBridge. */
interface IJsHandler {
    /** Answers through bridge.answer(callback, ...) when callback is not null. */
    fun handle(bridge: JsBridge, params: JSONObject, callback: String?)
}

/** The functions that pages may call, by name. A JsBridge takes those registered when it is made. */
object JsFactory {
    private val handlers = ConcurrentHashMap<String, IJsHandler>()

    fun register(name: String, handler: IJsHandler) {
        handlers[name] = handler
    }

    fun remove(name: String) {
        handlers.remove(name)
    }

    internal fun handlers(): Map<String, IJsHandler> = HashMap(handlers)
}
