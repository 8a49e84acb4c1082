package com.dalvivex.sdk.platform.callback

/** The ids of all goods on sale, loaded ahead of any goods list. */
interface InitAllGoodsCallback {
    fun onSuccess(goodsIds: List<String>)

    fun onFailed(code: Int, desc: String)
}
