/*
 * Adapts the shared pay flow of AbstractPayModule to Google Play. Each of the three factory
 * overrides builds a Google client or strategy around one lazily created GoogleIABAgent.
 * getProductListInner puts a price cache in front of the parent's lookup. The cache lives in this
 * object and is filled from every successful answer that reaches the override.
 */
package com.torvinor.forMDKOS.module.implementation

import com.dalvivex.sdk.platform.callback.GetProductInfosCallback
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.module.pay.action.AbstractPayClient
import com.dalvivex.sdk.platform.module.pay.action.IGetProductInfoStrategy
import com.dalvivex.sdk.platform.module.pay.action.IGetProductListStrategy
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent
import com.dalvivex.sdk.platform.module.pay.google.GoogleProductInfoStrategy
import com.dalvivex.sdk.platform.module.pay.google.GoogleProductListStrategy
import com.dalvivex.sdk.platform.module.pay.google.core.GooglePayClient
import com.torvinor.forMDKOS.data.PayData
import com.torvinor.openapi.ComboApplication

/**
 * The pay module of the Google Play channel. Store prices are kept: a price request whose
 * products are all known is answered from that cache.
 */
object GooglePayModule : AbstractPayModule() {
    /**
     * Created on first use with the app context, then shared by the pay client and both
     * strategies.
     */
    private val payAgent by lazy { GoogleIABAgent(ComboApplication.getContext()) }
    /**
     * Keyed by each price map's product_id; later answers overwrite entries, and no code here
     * removes them.
     */
    private val priceCache = HashMap<String, Map<String, Any>>()

    override fun getPayClient(payData: PayData, payCallback: PayCallback): AbstractPayClient =
        GooglePayClient(ComboApplication.getCurrentActivity(), payData, payCallback, payAgent)

    override fun getProductInfoStrategy(productList: List<String>, callback: GetProductInfosCallback): IGetProductInfoStrategy =
        GoogleProductInfoStrategy(payAgent, productList, callback)

    override fun getProductListStrategy(list: List<String>, callback: ProductPriceCallback): IGetProductListStrategy =
        GoogleProductListStrategy(payAgent, list, callback)

    override fun getProductListInner(productList: List<String>, callback: ProductPriceCallback) {
        // The cache answers only if every requested id has an entry. For [a, b] with only a
        // cached, cached has 1 entry against 2 requested, so the whole list goes to the parent. An
        // empty request also goes to the parent.
        val cached = productList.mapNotNull { priceCache[it] }
        if (productList.isNotEmpty() && cached.size == productList.size) {
            // Reports true as isCacheHit so callers can tell the prices came from this cache.
            callback.onSuccess(cached, true)
            return
        }
        super.getProductListInner(productList, object : ProductPriceCallback {
            override fun onSuccess(products: List<Map<String, Any>>, isCacheHit: Boolean) {
                // A map without product_id is stored under the text "null", because toString on a
                // missing value gives that.
                products.forEach { priceCache[it["product_id"].toString()] = it }
                callback.onSuccess(products, isCacheHit)
            }

            override fun onFailed(desc: String) {
                callback.onFailed(desc)
            }
        })
    }
}
