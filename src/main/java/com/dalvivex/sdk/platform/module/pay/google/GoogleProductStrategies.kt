/*
 * Two adapters that answer the pay module's product queries from Google Play. Both hand their
 * product ids to GoogleIABAgent.queryPrices and pass on its list of price maps, or its failure
 * text, to the game's callback.
 */
package com.dalvivex.sdk.platform.module.pay.google

import com.dalvivex.sdk.platform.callback.GetProductInfosCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.module.pay.action.IGetProductInfoStrategy
import com.dalvivex.sdk.platform.module.pay.action.IGetProductListStrategy

/** Store prices of products from Google Play. */
class GoogleProductListStrategy(
    private val agent: GoogleIABAgent,
    private val productList: List<String>,
    private val callback: ProductPriceCallback
) : IGetProductListStrategy {
    /**
     * The price list is passed on with false as the callback's second argument.
     */
    override fun getProductList() {
        agent.queryPrices(productList, { callback.onSuccess(it, false) }, callback::onFailed)
    }
}

/** Details of the products set for sale, from Google Play. */
class GoogleProductInfoStrategy(
    private val agent: GoogleIABAgent,
    private val productList: List<String>,
    private val callback: GetProductInfosCallback
) : IGetProductInfoStrategy {
    /**
     * Success and failure map directly onto the callback's own methods.
     */
    override fun getProductInfos() {
        agent.queryPrices(productList, callback::onSuccess, callback::onFailed)
    }
}
