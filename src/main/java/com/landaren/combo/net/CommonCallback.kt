package com.landaren.combo.net

import com.landaren.combo.common.ComboResponseCallback
import com.torvinor.framework.utils.ComboLog

/** An answer to a request whose reply only matters for the log. */
open class CommonCallback : ComboResponseCallback<Any>() {
    companion object {
        @JvmField
        val EMPTY = CommonCallback()
    }

    override fun onSuccess(response: Any?) {
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        ComboLog.w("request failed: $errCode ${t.message}")
    }
}
