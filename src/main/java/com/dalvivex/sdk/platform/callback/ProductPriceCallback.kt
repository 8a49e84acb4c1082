package com.dalvivex.sdk.platform.callback

/** The store's prices of products, one map each; isCacheHit when they came from the price cache. */
interface ProductPriceCallback {
    fun onSuccess(products: List<Map<String, Any>>, isCacheHit: Boolean)

    fun onFailed(desc: String)
}
