/*
 * Passes results from the platform GetGoodsListCallback to an IOSChannelModule.IGoodsListCallback.
 * On success, only successType and the raw JSON are passed on; the parsed goodsList is dropped, so
 * the receiver has to work from rawData, which may be null. Failures are logged at debug level and
 * passed on with the same code and description.
 */
package com.landaren.combo.account.os

import com.torvinor.framework.utils.ComboLog
import com.google.gson.JsonObject
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.callback.GetGoodsListCallback
import com.dalvivex.sdk.platform.entity.GoodsPlatProductEntity

/**
 * 商品列表，从聚合SDK获取的callback封装。
 */
class ProductListFromGoodsPlatCallback constructor(
 /**
  * 接收商品列表结果的回调
  */
 private val callback: IOSChannelModule.IGoodsListCallback
) :
 GetGoodsListCallback {
 override fun onSuccess(
  successType: Int,
  goodsList: List<GoodsPlatProductEntity>,
  rawData: JsonObject?
 ) {
  val runtimeDirector = m__m
  if (runtimeDirector != null) {
   if (runtimeDirector.isRedirect(0)) {
    runtimeDirector.invocationDispatch(0, this, *arrayOf<Any?>(successType, goodsList, rawData))
    return
   }
  }
  // successType is not checked here, so CDN results reach the receiver the same way as normal
  // ones, and a null rawData is passed through as is.
  callback.onSuccess(successType, rawData)
 }

 override fun onFailed(code: Int, desc: String) {
  val runtimeDirector = m__m
  if (runtimeDirector != null) {
   if (runtimeDirector.isRedirect(1)) {
    runtimeDirector.invocationDispatch(1, this, *arrayOf<Any?>(code, desc))
    return
   }
  }
  ComboLog.d("getListgoods failed. $desc")
  callback.onFailure(code, desc)
 }

 companion object {
  @JvmField
  var m__m: RuntimeDirector? = null
 }
}
