/*
 * Implements the shared part of a pay module: payment, product registration, product price lookups
 * and goods-list fetching all hand work to the SDK proxy's singleton through objects that
 * subclasses build via the three abstract factory methods. The goods-list path has three stages:
 * it fetches from ListGoodsApi, re-prices the goods through getProductListInner, then merges the
 * prices back into the raw server JSON before answering. Input strings that cannot be parsed are
 * turned into onFailed calls on the given callback rather than thrown. No mutable state is kept in
 * the module itself.
 */
package com.torvinor.forMDKOS.module.implementation

import android.os.SystemClock
import android.text.TextUtils
import com.torvinor.forMDKOS.data.PayData
import com.torvinor.forMDKOS.module.abstraction.IPayModule
import com.torvinor.forMDKOS.module.goodsplatform.ListGoodsApi
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.AccountMismatchChecker
import com.torvinor.openapi.ComboApplication
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.utils.JSONHelper
import com.dalvivex.sdk.platform.SdkProxy as MiHoYoSDKProxy
import com.dalvivex.sdk.platform.callback.GetGoodsListCacheCallback
import com.dalvivex.sdk.platform.callback.GetGoodsListCallback
import com.dalvivex.sdk.platform.callback.GetProductInfosCallback
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.callback.PromotionalMessageCallback
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.entity.GoodsPlatProductEntity
import com.dalvivex.sdk.platform.entity.GoodsPlatProductParam
import com.dalvivex.sdk.platform.module.pay.action.AbstractPayClient
import com.dalvivex.sdk.platform.module.pay.action.IGetProductInfoStrategy
import com.dalvivex.sdk.platform.module.pay.action.IGetProductListStrategy
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import org.json.JSONArray
import org.json.JSONException

/**
 * Subclasses supply the pay client and the two product strategies, and every public flow here
 * passes its result only through the callback it was given.
 */
abstract class AbstractPayModule : IPayModule {

    /**
     * The pay client is built before the account check, but on a mismatch the callback gets code
     * -999 and the SDK's pay is never reached.
     */
    override fun pay(data: PayData, callback: PayCallback) {
        val payClientImpl = getPayClient(data, callback)
        if (AccountMismatchChecker.isMismatch(ComboApplication.getCurrentActivity())) {
            callback.onFailed(-999, "", "account id mismatch")
            return
        }
        MiHoYoSDKProxy.getInstance().pay(payClientImpl)
    }

    /**
     * Any exception, from parsing or from the subclass strategy, becomes the same generic failure
     * message, so the cause is not passed to the callback.
     */
    override fun setProducts(data: String?, callback: GetProductInfosCallback) {
        try {
            val productList = getProductListFromFSP(data)
            if (productList == null || productList.isEmpty()) {
                callback.onFailed("set products failed | not find valid product list")
                return
            }
            val productInfoStrategyImpl = getProductInfoStrategy(productList, callback)
            MiHoYoSDKProxy.getInstance().setProducts(productInfoStrategyImpl)
        } catch (e: Exception) {
            callback.onFailed("set products failed | an error occurred")
        }
    }

    /**
     * Hands the list and this module to ListGoodsApi inside UpdateProductListCacheCallback, and
     * returns without waiting for a result.
     */
    override fun updateProductListCache(productList: MutableList<String>) {
        ListGoodsApi.initAllGoodsId(
            UpdateProductListCacheCallback(
                productList,
                this
            )
        )
    }

    /**
     * Reports three durations in milliseconds to MDKOSTracker. With begin 1000, server reply 1300
     * and price replacement done at 1450, it reports server_duration 300, thirdparty_duration 150
     * and total_duration 450.
     */
    override fun getProductListFromGoodsPlat(data: String?, callback: GetGoodsListCallback) {
        val beginQueryTime = SystemClock.elapsedRealtime()
        val recordData = KibanaDataReportUtils.create()

        // A null data is recorded as the text "null" so that the report still has the key.
        KibanaDataReportUtils.addData(recordData, "data" to (data ?: "null"))
        KibanaDataReportUtils.handleMessage(recordData, "getListgoods start invoke")

        // Null data is parsed as an empty string. If parsing yields null, a default
        // GoodsPlatProductParam is used, so the fetch always goes ahead.
        val goodsPlatProductParam = JSONHelper.fromJSON(data ?: "", GoodsPlatProductParam::class.java)
            ?: GoodsPlatProductParam()

        KibanaDataReportUtils.handleMessage(recordData, "getListgoods start request data from server")
        ListGoodsApi.fetchGoodsList(
            goodsPlatProductParam,
            recordData,
            object : GetGoodsListCallback {
                override fun onSuccess(
                    successType: Int,
                    goodsList: List<GoodsPlatProductEntity>,
                    rawServerData: JsonObject?
                ) {
                    // Marks where the server stage ends and the price-replacement stage begins.
                    // Both inner branches below measure their durations from this value.
                    val endQueryTime = SystemClock.elapsedRealtime()
                    replaceShowPrice(
                        successType,
                        goodsList.toMutableList(),
                        recordData,
                        object : GetGoodsListCacheCallback {

                            override fun onSuccess(
                                successType: Int,
                                isCacheHit: Boolean,
                                goodsListReplacedPrice: MutableList<GoodsPlatProductEntity>
                            ) {
                                val noPackageQueryTime = SystemClock.elapsedRealtime()
                                // With no raw server data, an empty object is used.
                                // mergePriceIntoRawData then finds no goods_list and leaves it
                                // empty.
                                val data = rawServerData ?: JsonObject()
                                mergePriceIntoRawData(data, goodsListReplacedPrice)
                                // The caller is answered before the tracking event is sent.
                                callback.onSuccess(successType, goodsListReplacedPrice, data)
                                MDKOSTracker.trackGoodsPlat(
                                    4,
                                    hashMapOf(
                                        "result" to "1",
                                        "is_cache_hit" to if (isCacheHit) "1" else "0",
                                        "server_duration" to (endQueryTime - beginQueryTime).toString(),
                                        "thirdparty_duration" to (noPackageQueryTime - endQueryTime).toString(),
                                        "total_duration" to (noPackageQueryTime - beginQueryTime).toString()
                                    )
                                )
                            }

                            // The code from price replacement is not passed on: the caller always
                            // gets -1 with the description.
                            override fun onFailed(code: Int, desc: String) {
                                val noPackageQueryTime = SystemClock.elapsedRealtime()
                                callback.onFailed(-1, desc)
                                MDKOSTracker.trackGoodsPlat(
                                    4,
                                    hashMapOf(
                                        "result" to "1",
                                        "is_cache_hit" to "0",
                                        "server_duration" to (endQueryTime - beginQueryTime).toString(),
                                        "thirdparty_duration" to (noPackageQueryTime - endQueryTime).toString(),
                                        "total_duration" to (noPackageQueryTime - beginQueryTime).toString()
                                    )
                                )
                            }
                        })
                }

                // When the server fetch fails, no price replacement runs. The reported result is
                // "2" with thirdparty_duration "0", so total equals server time.
                override fun onFailed(code: Int, desc: String) {
                    val endQueryTime = SystemClock.elapsedRealtime()
                    KibanaDataReportUtils.handleMessage(recordData, "getListgoods get data from server failed. $desc")
                    callback.onFailed(code, desc)
                    MDKOSTracker.trackGoodsPlat(
                        4,
                        hashMapOf(
                            "result" to "2",
                            "is_cache_hit" to "0",
                            "server_duration" to (endQueryTime - beginQueryTime).toString(),
                            "thirdparty_duration" to "0",
                            "total_duration" to (endQueryTime - beginQueryTime).toString()
                        )
                    )
                }

            })
    }

    /**
     * 将替换后的价格写入 goods_list，
     * 从 goods_list 中删除不在替换结果中的商品，
     * 并添加 purchase_eligible、purchase_ineligible_code 字段。
     */
    private fun mergePriceIntoRawData(
        rawData: JsonObject,
        replacedList: MutableList<GoodsPlatProductEntity>
    ) {
        // Without a goods_list array, the raw data is left unchanged.
        val goodsListArray = rawData.getAsJsonArray("goods_list") ?: return
        val replacedMap = HashMap<String, GoodsPlatProductEntity>()
        for (entity in replacedList) {
            // Entities with no goodsId cannot be matched and are dropped. If two entities share an
            // id, the later one wins.
            entity.goodsId?.let { replacedMap[it] = entity }
        }

        val gson = Gson()
        val iterator = goodsListArray.iterator()
        while (iterator.hasNext()) {
            // Each element is expected to be a JSON object, since asJsonObject throws on any other
            // element type.
            val goodsObj = iterator.next().asJsonObject
            val goodsId = goodsObj.get("goods_id")?.asString

            if (goodsId != null && replacedMap.containsKey(goodsId)) {
                // 商品存在于替换结果 → 写入 price、purchase_eligible、purchase_ineligible_code
                val entity = replacedMap[goodsId] ?: continue
                // A null price leaves any price already in the raw object untouched instead of
                // clearing it.
                if (entity.price != null) {
                    goodsObj.add("price", gson.toJsonTree(entity.price))
                }
                entity.purchaseEligible?.let {
                    goodsObj.addProperty("purchase_eligible", it)
                }
                entity.purchaseIneligibleCode?.let {
                    goodsObj.addProperty("purchase_ineligible_code", it)
                }
            } else {
                // 商品不在替换结果中 → 从 goods_list 中删除
                iterator.remove()
            }
        }
    }

    /**
     * Queries prices for both the regular and the no-discount id of each item in one request. An
     * item with goodsId "g1" and noDiscountGoodsId "g1n" adds ["g1", "g1n"]. Ids are not
     * de-duplicated.
     */
    fun replaceShowPrice(
        successType: Int,
        goodsList: MutableList<GoodsPlatProductEntity>,
        dataMap: MutableMap<String, Any>?,
        callback: GetGoodsListCacheCallback
    ) {
        val productList = arrayListOf<String>()
        for (item in goodsList) {
            if (!TextUtils.isEmpty(item.goodsId)) {
                item.goodsId?.let { productList.add(it) }
            }
            if (!TextUtils.isEmpty(item.noDiscountGoodsId)) {
                item.noDiscountGoodsId?.let { productList.add(it) }
            }
        }
        // ReplaceShowPriceCallback receives the original goods, the queried ids and the report
        // map, so it can map the price results back onto the items.
        getProductListInner(
            productList,
            ReplaceShowPriceCallback(
                goodsList,
                callback,
                successType,
                this,
                productList,
                dataMap
            )
        )
    }


    /**
     * A JSON parse error in data lands in the catch block and is reported as "not the array".
     */
    override fun getProductList(currency: String?, data: String?, callback: ProductPriceCallback) {
        try {
            val productList = getProductListFromFGPL(data)
            // An input that parses but has no entry with both product_id and price_tier is also
            // treated as a failure.
            if (productList == null || productList.isEmpty()) {
                callback.onFailed("getProductList failed | not find valid product list")
                return
            }
            getProductListInner(productList, callback)
        } catch (e: Exception) {
            callback.onFailed("getProductList failed | param data is not the array")
        }
    }

    /**
     * Open, so subclasses can replace how a list of ids is priced. replaceShowPrice also goes
     * through this method.
     */
    open fun getProductListInner(productList: List<String>, callback: ProductPriceCallback) {
        val productListStrategyImpl = getProductListStrategy(productList, callback)
        MiHoYoSDKProxy.getInstance().getProductList(productListStrategyImpl)
    }

    /**
     * Null or empty input returns null, and setProducts reports that as no valid product list.
     */
    private fun getProductListFromFSP(data: String?): List<String>? {
        if (data.isNullOrEmpty()) {
            ComboLog.e("param data is null")
            return null
        }
        return GsonUtils.toList(data, String::class.java)
    }

    @Throws(JSONException::class)
    private fun getProductListFromFGPL(data: String?): List<String>? {
        if (data.isNullOrEmpty()) {
            ComboLog.e("getProductList param data is null")
            return null
        }
        // Throws JSONException when data is not a JSON array, which getProductList catches.
        val jsonArray = JSONArray(data)
        val productList = arrayListOf<String>()
        for (i in 0 until jsonArray.length()) {
            // Entries that are not objects are skipped instead of failing the whole list.
            val jsonObject = jsonArray.optJSONObject(i) ?: continue
            val productId = jsonObject.optString("product_id")
            // optString returns an empty string for a missing key. For example,
            // {"product_id":"p1"} without a price_tier is skipped. price_tier is only checked for
            // presence and is not kept.
            val priceTier = jsonObject.optString("price_tier")

            if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(priceTier)) {
                continue
            }
            productList.add(productId)
        }

        return productList
    }

    /**
     * This module has no promotional message: the callback always gets an error.
     */
    override fun showPromotionalMessage(callback: PromotionalMessageCallback) {
        callback.onError("no such method <login_show_promotional_message>")
    }

    /**
     * Builds the client that the SDK proxy runs for one payment. It is called before the account
     * check, even when the payment is then refused.
     */
    abstract fun getPayClient(payData: PayData, payCallback: PayCallback): AbstractPayClient

    /**
     * Builds the strategy that setProducts hands to the SDK proxy. The list is already known to be
     * non-empty.
     */
    abstract fun getProductInfoStrategy(productList: List<String>, callback: GetProductInfosCallback): IGetProductInfoStrategy

    /**
     * Builds the strategy used for every price lookup. The callback may be a
     * ReplaceShowPriceCallback as well as a caller's ProductPriceCallback.
     */
    abstract fun getProductListStrategy(list: List<String>, callback: ProductPriceCallback): IGetProductListStrategy

}
