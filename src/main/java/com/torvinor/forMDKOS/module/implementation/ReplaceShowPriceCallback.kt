package com.torvinor.forMDKOS.module.implementation

import com.dalvivex.sdk.platform.callback.GetGoodsListCacheCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.entity.GoodsPlatProductEntity

/**
 * Puts the store's prices into the goods list: each goods gets the price of its goods id (and
 * the full price of its no-discount goods id); goods that the store does not sell are left out.
 */
class ReplaceShowPriceCallback(
    private val goodsList: MutableList<GoodsPlatProductEntity>,
    private val callback: GetGoodsListCacheCallback,
    private val successType: Int,
    @Suppress("UNUSED_PARAMETER") module: AbstractPayModule,
    private val productList: ArrayList<String>,
    private val dataMap: MutableMap<String, Any>?
) : ProductPriceCallback {

    override fun onSuccess(products: List<Map<String, Any>>, isCacheHit: Boolean) {
        val prices = products.associateBy { it[PRODUCT_ID].toString() }
        val replaced = goodsList.filter { prices.containsKey(it.goodsId) }.toMutableList()
        for (goods in replaced) {
            val price = LinkedHashMap(prices.getValue(goods.goodsId!!))
            prices[goods.noDiscountGoodsId]?.let { price[NO_DISCOUNT_PRICE] = it[PRICE] }
            goods.price = price
        }
        val unpriced = productList.filterNot { prices.containsKey(it) }
        if (unpriced.isNotEmpty() && dataMap != null) {
            KibanaDataReportUtils.handleMessage(dataMap, "getListgoods no store price for $unpriced")
        }
        callback.onSuccess(successType, isCacheHit, replaced)
    }

    override fun onFailed(desc: String) {
        callback.onFailed(-1, desc)
    }

    companion object {
        const val PRODUCT_ID = "product_id"
        const val PRICE = "price"
        const val NO_DISCOUNT_PRICE = "no_discount_price"
    }
}
