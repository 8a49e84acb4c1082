package com.landaren.combo.net.rxadapter

import java.io.IOException

/** A reply whose HTTP status is not a success: the status and its message. */
class HttpException(private val code: Int, private val msg: String) : IOException(msg) {
    fun code(): Int = code

    fun message(): String = msg
}
