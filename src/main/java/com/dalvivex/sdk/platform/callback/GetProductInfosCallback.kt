package com.dalvivex.sdk.platform.callback

/** The store's details of the products set for sale, one map each. */
interface GetProductInfosCallback {
    fun onSuccess(products: List<Map<String, Any>>)

    fun onFailed(desc: String)
}
