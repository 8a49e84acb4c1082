/*
 * Declares what a channel's pay module offers the rest of the SDK: paying an order, loading
 * product information and store prices directly or through the goods platform, refreshing the
 * cached product list, and showing a promotional message. Every call except updateProductListCache
 * reports back through the callback it is given.
 */
package com.torvinor.forMDKOS.module.abstraction

import com.dalvivex.sdk.platform.callback.GetGoodsListCallback
import com.dalvivex.sdk.platform.callback.GetProductInfosCallback
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.callback.PromotionalMessageCallback
import com.torvinor.forMDKOS.data.PayData

/** The channel's payments: goods for sale, store prices and buying. */
interface IPayModule {
    fun pay(data: PayData, callback: PayCallback)

    fun setProducts(data: String?, callback: GetProductInfosCallback)

    fun updateProductListCache(productList: MutableList<String>)

    fun getProductListFromGoodsPlat(data: String?, callback: GetGoodsListCallback)

    fun getProductList(currency: String?, data: String?, callback: ProductPriceCallback)

    fun showPromotionalMessage(callback: PromotionalMessageCallback)
}
