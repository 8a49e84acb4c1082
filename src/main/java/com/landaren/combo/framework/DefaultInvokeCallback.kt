package com.landaren.combo.framework

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.landaren.combo.base.IInvokeCallback
import com.landaren.torvinor.TorviNorActivity

/**
 * Answers the game's call number index (of function funcName of module module) through the
 * engine's message call, as {"callback_index", "module", "function", "ret", "msg", "data"}.
 */
class DefaultInvokeCallback(
    private val index: Int,
    private val funcName: String,
    private val module: String
) : IInvokeCallback {

    override fun callback(code: Int, msg: String, data: Any?) {
        val message = JsonObject()
        message.addProperty("callback_index", index)
        message.addProperty("module", module)
        message.addProperty("function", funcName)
        message.addProperty("ret", code)
        message.addProperty("msg", msg)
        if (data != null) {
            message.add("data", GSON.toJsonTree(data))
        }
        TorviNorActivity.sendMessage(RECEIVER, METHOD, message.toString())
    }

    companion object {
        const val RECEIVER = "ComboSDK"
        const val METHOD = "OnInvokeCallback"
        private val GSON = Gson()
    }
}
