package com.dalvivex.sdk.platform.callback

/** The answer to a request to show the promotional message. */
interface PromotionalMessageCallback {
    fun onError(desc: String)
}
