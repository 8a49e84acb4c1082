/*
 * Connects the game's string calls to the pay module for the overseas account channel. The game
 * calls Dispatcher.invoke with a function name, JSON params and a callback index. invoke parses
 * the params and calls a method of OSChannelModule, which forwards to the pay module registered as
 * PAY_MODULE. The pay module's callback is then turned back into a code and message on the game's
 * callback. Successes go through callbackSuccess, and product-list failures use code -1.
 */
package com.landaren.combo.account.os

import com.dalvivex.sdk.platform.callback.GetProductInfosCallback
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.callback.PromotionalMessageCallback
import com.google.gson.JsonObject
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.utils.JSONHelper
import com.torvinor.forMDKOS.data.PayData
import com.torvinor.forMDKOS.module.abstraction.IPayModule
import com.torvinor.framework.utils.ComboLog

/**
 * The overseas account channel: the game's goods, prices and payments, passed to the pay module
 * registered as PAY_MODULE.
 */
object OSChannelModule : IOSChannelModule {
    const val NAME = "account_channel"
    const val PAY_MODULE = "pay"

    /**
     * Looked up again on every access with an unchecked cast, so a missing module, or one of
     * another type, makes the access throw rather than give null.
     */
    private val payModule: IPayModule get() = ComboInternal.module(PAY_MODULE) as IPayModule

    override fun getProductList(currency: String, data: String, callback: IOSChannelModule.IProductListCallback) {
        payModule.getProductList(currency, data, object : ProductPriceCallback {
            // Whether the prices came from a cache is not passed on.
            override fun onSuccess(products: List<Map<String, Any>>, isCacheHit: Boolean) = callback.onSuccess(products)
            override fun onFailed(desc: String) = callback.onFailure(desc)
        })
    }

    override fun getProductListFromGoodsPlat(data: String, callback: IOSChannelModule.IGoodsListCallback) {
        payModule.getProductListFromGoodsPlat(data, ProductListFromGoodsPlatCallback(callback))
    }

    override fun showPromotionalMessage(callback: IOSChannelModule.IPromotionalMessageCallback) {
        payModule.showPromotionalMessage(object : PromotionalMessageCallback {
            // Only the pay module's error is forwarded, as onFailure, which the dispatcher answers
            // with code -1.
            override fun onError(desc: String) = callback.onFailure(desc)
        })
    }

    /** This channel has no guardian verification of its own. */
    override fun needGuardian() {
        ComboLog.d("needGuardian: not used by this channel")
    }

    /** This channel has no real-name verification of its own. */
    override fun needRealName() {
        ComboLog.d("needRealName: not used by this channel")
    }

    override fun setProducts(data: String, callback: IOSChannelModule.IProductListCallback) {
        payModule.setProducts(data, object : GetProductInfosCallback {
            override fun onSuccess(products: List<Map<String, Any>>) = callback.onSuccess(products)
            override fun onFailed(desc: String) = callback.onFailure(desc)
        })
    }

    /** The game's calls (login_*), each answered through its callback index. */
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackIndex: Int) {
            // A negative index means the game wants no answer, so results go to NO_ANSWER and are
            // dropped.
            val callback = if (callbackIndex >= 0) DefaultInvokeCallback(callbackIndex, functionName, NAME) else NO_ANSWER
            // Null params become an empty string.
            val data = params.orEmpty()
            when (functionName) {
                "login_get_product_list_from_goods_plat" ->
                    getProductListFromGoodsPlat(data, GoodsListInvokeCallback(callback))
                "login_get_product_list" -> {
                    val json = JSONHelper.fromJSON(data, JsonObject::class.java)
                    // data may be a JSON string or a nested value. {"currency":"USD","data":["a"]}
                    // passes "USD" and the text ["a"], while "data":"x" passes x itself. Where
                    // parsing gives null, both currency and products are empty.
                    val products = json?.get("data")?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
                    getProductList(json?.get("currency")?.asString.orEmpty(), products.orEmpty(), ProductListInvokeCallback(callback))
                }
                "login_set_products" -> setProducts(data, ProductListInvokeCallback(callback))
                "login_update_product_list_cache" -> {
                    // Text that is not a JSON list of strings gives null from toList, so the cache
                    // is updated with an empty list. The answer 0 "success" is sent as soon as the
                    // call returns.
                    payModule.updateProductListCache(GsonUtils.toList(data, String::class.java).orEmpty().toMutableList())
                    callback.callback(0, "success")
                }
                "login_pay" -> pay(data, callback)
                "login_show_promotional_message" -> showPromotionalMessage(object : IOSChannelModule.IPromotionalMessageCallback {
                    override fun onSuccess(code: Int, message: String) = callback.callback(code, message)
                    override fun onFailure(desc: String) = callback.callback(-1, desc)
                })
                else -> callback.callback(ComboInternal.NO_SUCH_METHOD, "no such method: $functionName")
            }
        }

        private val NO_ANSWER = object : IInvokeCallback {
            override fun callback(code: Int, msg: String, data: Any?) {}
        }

        /**
         * No function has a synchronous result here: every name gets the same NO_SUCH_METHOD JSON
         * text.
         */
        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":${ComboInternal.NO_SUCH_METHOD},\"msg\":\"no such method: $functionName\"}"

        private fun pay(data: String, callback: IInvokeCallback) {
            val payData = JSONHelper.fromJSON(data, PayData::class.java)
            // When JSONHelper gives null, the payment is refused with -1 before the pay module is
            // called.
            if (payData == null) {
                callback.callback(-1, "pay data is not an object: $data")
                return
            }
            payModule.pay(payData, object : PayCallback {
                // Both outcomes carry the order number under order_no, and a failure keeps the pay
                // module's own code.
                override fun onSuccess(orderNo: String) = callback.callbackSuccess("success", mapOf("order_no" to orderNo))
                override fun onFailed(code: Int, orderNo: String, message: String) =
                    callback.callback(code, message, mapOf("order_no" to orderNo))
            })
        }
    }

    /** Answers a product list: the products, or the failure. */
    private class ProductListInvokeCallback(private val callback: IInvokeCallback) : IOSChannelModule.IProductListCallback {
        /**
         * The list is passed on as it came, null included, as the success data; any failure is
         * answered with code -1.
         */
        override fun onSuccess(retData: List<Map<String, Any>>?) = callback.callbackSuccess("success", retData)
        override fun onFailure(desc: String) = callback.callback(-1, desc)
    }
}
