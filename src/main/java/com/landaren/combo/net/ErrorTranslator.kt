package com.landaren.combo.net

import com.landaRen.support.http.APIException
import com.landaren.combo.language.MultiLangManager

/** The text to show the player for a failed request. */
object ErrorTranslator {
    /** A server's refusal shows the server's message; anything else the plain failure text. */
    fun getErrorMsg(t: Throwable): String {
        val message = (t as? APIException)?.describle
        return if (message.isNullOrEmpty()) MultiLangManager.getString("request_fail") else message
    }
}
