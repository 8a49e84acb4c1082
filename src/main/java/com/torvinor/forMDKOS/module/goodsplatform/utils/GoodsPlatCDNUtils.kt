/*
 * Fetches the goods list as a JSON file from a CDN address built from config and SDK settings,
 * trims and flags it locally, then hands it to a GetGoodsListCallback. The request runs on the io
 * scheduler with retries and delivers results on the Android main thread. Every failure, whether a
 * thrown error or an unusable response, goes through onListGoodsCDNError, which tracks it, raises
 * an alarm and maps 4xxx codes before calling onFailed. The mode from ListGoodsApi only decides
 * whether the extra start and success tracking calls are made.
 */
package com.torvinor.forMDKOS.module.goodsplatform.utils

import com.torvinor.forMDKOS.module.goodsplatform.ListGoodsApi
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.constants.KibanaAlarmCode
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.net.rxadapter.HttpException
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import com.landaren.combo.trace.H5LogProxy
import com.dalvivex.sdk.platform.callback.GetGoodsListCallback
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.GoodsPlatProductEntity
import com.dalvivex.sdk.platform.entity.GoodsPlatProductParam
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 拉取商品列表方法类，从CDN读取
 */
class GoodsPlatCDNUtils {

    companion object {

        /**
         * 从CDN获取商品列表信息
         */
        fun fetchGoodsListFromCDN(
            params: GoodsPlatProductParam,
            kibanaData: Map<String, Any?>,
            callback: GetGoodsListCallback?
        ) {
            // The mode is copied once, so the success tracking in onNext uses the value from
            // request time even if a later fetch changes ListGoodsApi.workMode meanwhile.
            val workingMode = ListGoodsApi.workMode
            if (workingMode == ListGoodsApi.FALLBACK_MODE) {
                MDKOSTracker.trackGoodsPlat(1)
            }

            // A null currency becomes an empty segment in the file name. retry(3) resubscribes up
            // to three times after an error, so a failure reaches onError only after up to four
            // attempts; results are observed on the main thread, so callbacks run there.
            ComboNetClient.default()
                .requestUrl(assembleUrl(params.currency ?: ""))
                .withClientConfig { }
                .withRequestConfig { }
                .newCall(JsonObject::class.java)
                .let { RxJavaObservableAdapter.adaptWithBaseResponse(it) }
                .retry(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseResponse<JsonObject>>() {

                    override fun onCompleted() {
                        ComboLog.d("getListgoods onCompleted")
                    }

                    // An HttpException supplies the HTTP status and its message, while any other
                    // throwable is reported as -1 with its own message or a fixed text.
                    override fun onError(error: Throwable?) {
                        val errorCode: Int
                        val errorMsg: String
                        if (error is HttpException) {
                            errorCode = error.code()
                            errorMsg = error.message()
                        } else {
                            errorCode = -1
                            errorMsg = error?.message ?: "request network error"
                        }
                        onListGoodsCDNError(errorCode, errorMsg, kibanaData, callback)
                    }

                    override fun onNext(responseEntity: BaseResponse<JsonObject>?) {
                        val data = responseEntity?.data
                        // A response is usable only if it is present, reports success, carries
                        // data and that data has a goods_list key; anything else falls through to
                        // the error branch.
                        if (responseEntity != null && responseEntity.isSuccess() && data != null && data.has("goods_list")) {
                            ComboLog.d("getListgoods request success " + responseEntity)
                            if (workingMode == ListGoodsApi.FALLBACK_MODE) {
                                MDKOSTracker.trackGoodsPlat(2)
                            }
                            val goodsArray = data.getAsJsonArray("goods_list")
                            // Both filters edit goodsArray in place, and goodsArray is part of
                            // data, so the raw JSON passed to onSuccess already lacks the removed
                            // goods and carries the eligibility flags; id and type filtering runs
                            // first so level checks touch only kept items.
                            localFilterJsonArray(params, goodsArray)
                            levelFilterJsonArray(goodsArray)  // 限制等级自行判断
                            val goodsListType = object : TypeToken<List<GoodsPlatProductEntity>>() {}.type
                            val goodsListEntity: List<GoodsPlatProductEntity> =
                                Gson().fromJson(goodsArray, goodsListType)
                            callback?.onSuccess(
                                GetGoodsListCallback.SUCCESS_CDN,
                                goodsListEntity,
                                data
                            )
                        } else {
                            // retCode is used only when a response exists and says it failed; a
                            // null response, or a success without data or goods_list, is reported
                            // as -1.
                            val errorCode = if (responseEntity?.isSuccess() == false) {
                                responseEntity.retCode
                            } else {
                                -1
                            }
                            val errorMsg = responseEntity?.message() ?: "request server null"
                            onListGoodsCDNError(errorCode, errorMsg, kibanaData, callback)
                        }
                    }
                })
        }

        private fun onListGoodsCDNError(
            errorCode: Int,
            errorMsg: String,
            errKibanaData: Map<String, Any?>,
            callback: GetGoodsListCallback?
        ) {
            MDKOSTracker.trackGoodsPlat(
                3,
                hashMapOf(
                    "error_code" to errorCode,
                )
            )
            H5LogProxy.alarm(
                KibanaAlarmCode.CODE_GOODS_PLAT_REQUEST_FAILED.code,
                "getListgoods request CDN data from server failed. code: $errorCode, msg: $errorMsg",
                errKibanaData
            )

            // 错误码4000-4999统一映射为103
            var code = errorCode
            // The alarm and log keep the raw code while the callback sees the mapped one, so 4004
            // is passed on as 103 and 3999 or 5000 pass unchanged.
            if (errorCode in 4000..4999) {
                code = 103
            }
            callback?.onFailed(code, errorMsg)
            ComboLog.d("getListgoods failed! code: $errorCode msg: $errorMsg")
        }

        /**
         * 串接cdn的资源地址
         */
        private fun assembleUrl(currency: String?): String {
            // Builds base/gameBiz_region_googleplay_currency_lang.json, after stripping one
            // trailing question mark from the configured base so it does not sit before the path.
            return String.format(
                "%s/%s_%s_%s_%s_%s.json",
                ConfigCenter.currentConfig().url("listGoodsCDN")
                    .run { removeSuffix("?") },
                ConfigCenter.currentConfig().gameBiz,
                SdkConfig.getInstance().gameConfig.region,
                "googleplay",
                currency,
                SdkConfig.getInstance().gameConfig.lang
            )
        }

        //CDN数据没有关于游戏等级的限制条件需要自行判断一次并设置不可购买
        private fun levelFilterJsonArray(goodsArray: JsonArray) {
            // 角色等级判断
            val roleLevel = SDKData.getInstance().gameData.roleLevel.toIntSafely(1)
            for (index in 0 until goodsArray.size()) {
                val goodsJSON: JsonObject = goodsArray[index].asJsonObject
                goodsJSON.apply {
                    // A missing level_min counts as 0, and goods are only flagged, never removed:
                    // with roleLevel 5, an item with level_min 10 gets purchase_eligible false and
                    // code 1, while level_min 5 is left as is.
                    val levelMin = if (has("level_min")) {
                        get("level_min").asInt
                    } else {
                        0
                    }
                    if (roleLevel < levelMin) {
                        addProperty("purchase_eligible", false)
                        addProperty(
                            "purchase_ineligible_code",
                            1
                        )
                    }
                }
            }
        }

        //按请求参数中的商品id和商品类型过滤CDN数据
        private fun localFilterJsonArray(params: GoodsPlatProductParam, goodsArray: JsonArray) {
            val iterator = goodsArray.iterator()
            while (iterator.hasNext()) {
                val jsonObject = iterator.next().asJsonObject
                val goodsId = jsonObject["goods_id"]?.asString
                val goodsType = jsonObject["goods_type"]?.asString
                // An empty or null id list means no id filter; a missing goods_id yields null,
                // which is not in a non-empty list, so such goods are dropped.
                if (!params.goodsIdList.isNullOrEmpty() && !params.goodsIdList.contains(
                        goodsId
                    )
                ) {
                    iterator.remove()
                    // continue prevents a second remove on the same element, which the iterator
                    // contract rejects.
                    continue
                }
                // The type filter works the same way, so a kept item must match both lists when
                // both are given; for example, ids [a, b] with types [x] keep only a or b of type
                // x.
                if (!params.goodsTypeList.isNullOrEmpty() && !params.goodsTypeList.contains(
                        goodsType
                    )
                ) {
                    iterator.remove()
                }
            }
        }


    }
}
