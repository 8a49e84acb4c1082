/*
 * Turns goods-list results into IInvokeCallback calls. onSuccess chooses the callback form by
 * successType. onFailure always sends a JSON object with an empty goods_list array, so the
 * receiver gets an object whether or not the request worked.
 */
package com.landaren.combo.account.os

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.landaren.combo.base.IInvokeCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.callback.GetGoodsListCallback

/**
 * 将商品列表结果转发给IInvokeCallback
 */
class GoodsListInvokeCallback constructor(
    private val callback: IInvokeCallback
) :
    IOSChannelModule.IGoodsListCallback {
    override fun onSuccess(successType: Int, retData: Any?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, *arrayOf<Any?>(successType, retData))
                return
            }
        }
        // Outside the normal case, successType itself becomes the result code. Receivers can
        // therefore tell a CDN list from a normal one by its code as well as by its message. An
        // unknown type is passed on with an empty message.
        when (successType) {
            GetGoodsListCallback.SUCCESS_NORMAL -> callback.callbackSuccess("success", retData)
            GetGoodsListCallback.SUCCESS_CDN -> callback.callback(
                successType,
                "success_with_cdn",
                retData
            )
            else -> callback.callback(successType, "", retData)
        }
    }

    override fun onFailure(code: Int, desc: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, *arrayOf<Any?>(code, desc))
                return
            }
        }
        // For example, onFailure(-1, null) calls callback(-1, failed, {goods_list: []}).
        val jsonObject = JsonObject()
        val jsonArray = JsonArray()
        jsonObject.add("goods_list", jsonArray)
        callback.callback(code, desc ?: "failed", jsonObject)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
