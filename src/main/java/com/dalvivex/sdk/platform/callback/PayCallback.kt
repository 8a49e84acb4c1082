package com.dalvivex.sdk.platform.callback

/** The end of one payment: paid (the SDK's order number), or failed with a code. */
interface PayCallback {
    fun onSuccess(orderNo: String)

    fun onFailed(code: Int, orderNo: String, message: String)
}
