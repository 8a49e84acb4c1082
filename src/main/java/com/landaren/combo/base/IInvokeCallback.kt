package com.landaren.combo.base

/** The answer to one game call: a code (0 is success), a message and optional data. */
interface IInvokeCallback {
    fun callback(code: Int, msg: String, data: Any?)

    fun callback(code: Int, msg: String) = callback(code, msg, null)

    fun callbackSuccess(msg: String, data: Any?) = callback(0, msg, data)
}
