package com.torvinor.forMDKOS.module.implementation

import com.dalvivex.sdk.platform.callback.InitAllGoodsCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.torvinor.framework.utils.ComboLog

/** Warms the price cache: asks the store for the prices of the game's products and of all goods on sale. */
class UpdateProductListCacheCallback(
    private val productList: MutableList<String>,
    private val module: AbstractPayModule
) : InitAllGoodsCallback {

    override fun onSuccess(goodsIds: List<String>) {
        val ids = (productList + goodsIds).distinct()
        if (ids.isEmpty()) {
            return
        }
        module.getProductListInner(ids, object : ProductPriceCallback {
            override fun onSuccess(products: List<Map<String, Any>>, isCacheHit: Boolean) {
                ComboLog.d("product list cache: ${products.size} prices of ${ids.size} products")
            }

            override fun onFailed(desc: String) {
                ComboLog.w("product list cache not updated: $desc")
            }
        })
    }

    /** Without the goods ids the game's own products are still cached. */
    override fun onFailed(code: Int, desc: String) {
        ComboLog.w("all goods ids not loaded: $code $desc")
        onSuccess(emptyList())
    }
}
