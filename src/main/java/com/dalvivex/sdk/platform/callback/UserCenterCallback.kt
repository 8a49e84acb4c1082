package com.dalvivex.sdk.platform.callback

/** The end of the user centre: how it closed, or a failure. */
interface UserCenterCallback {
    fun onSuccess(msg: String)

    fun onFailed(code: Int, msg: String)
}
