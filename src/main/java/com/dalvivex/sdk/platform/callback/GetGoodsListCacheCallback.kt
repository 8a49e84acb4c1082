package com.dalvivex.sdk.platform.callback

import com.dalvivex.sdk.platform.entity.GoodsPlatProductEntity

/** The goods list with the store's prices put in; isCacheHit when the prices came from the price cache. */
interface GetGoodsListCacheCallback {
    fun onSuccess(successType: Int, isCacheHit: Boolean, goodsListReplacedPrice: MutableList<GoodsPlatProductEntity>)

    fun onFailed(code: Int, desc: String)
}
