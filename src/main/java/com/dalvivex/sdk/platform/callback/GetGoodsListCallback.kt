/*
 * Callback for a goods-list fetch: onFailed gets an error code and text, and onSuccess gets a
 * success type, the products and optional raw JSON.
 */
package com.dalvivex.sdk.platform.callback

import com.google.gson.JsonObject
import com.dalvivex.sdk.platform.entity.GoodsPlatProductEntity

/**
 * @描述 获取商品列表回调
 */
interface GetGoodsListCallback {
    fun onFailed(code: Int, desc: String)
    fun onSuccess(successType: Int, goodsList: List<GoodsPlatProductEntity>, rawData: JsonObject? = null)

    companion object {
        val SUCCESS_NORMAL = 0
        val SUCCESS_CDN = 1000
    }
}
