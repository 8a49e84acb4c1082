package com.landaren.combo.framework

import com.google.gson.JsonObject
import com.landaren.torvinor.TorviNorActivity

/** Events that the SDK sends the game unasked, as {"name", "data"}. */
object InvokeNotify {
    const val METHOD = "OnInvokeNotify"

    @JvmStatic
    fun notify(name: String, data: String) {
        val message = JsonObject()
        message.addProperty("name", name)
        message.addProperty("data", data)
        TorviNorActivity.sendMessage(DefaultInvokeCallback.RECEIVER, METHOD, message.toString())
    }
}
