/*
 * Requests the goods list from the server and delivers the parsed result, or a failure, to a
 * GetGoodsListCallback. fetchGoodsListFromServer turns the product parameters into query pairs and
 * builds a GET with a 10-second call timeout. The response stream is retried once, runs on the IO
 * scheduler and is observed on the Android main thread. A failure either hands over to
 * GoodsPlatCDNUtils or goes to onListGoodsError, which records, alarms, maps the code and calls
 * onFailed. Each method and each subscriber callback first asks its RuntimeDirector whether that
 * index is redirected, and if so dispatches the arguments there instead of running its own body.
 */
package com.torvinor.forMDKOS.module.goodsplatform.utils

import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.constants.KibanaAlarmCode
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.combo.net.rxadapter.HttpException
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import com.landaren.combo.trace.H5LogProxy
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.callback.GetGoodsListCallback
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.entity.GoodsPlatProductEntity
import com.dalvivex.sdk.platform.entity.GoodsPlatProductParam
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import okhttp3.OkHttpClient
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Only the companion object has members, so every call goes through GoodsPlatUtils without an
 * instance.
 */
class GoodsPlatUtils {

    companion object {
        // Hotfix redirect hook, assigned by the patch runtime.
        @JvmField
        var m__m: RuntimeDirector? = null
        const val TAG = "getListgoods"

        const val AUTH_KEY = "auth_key"
        const val AUTH_VERSION = "auth_version"
        const val CURRENCY = "currency"
        /**
         * The two list keys end in "[]" because goodsPlatListRequestConfig adds one query pair per
         * element, so a key can repeat in the URL.
         */
        const val GOODS_ID_LIST = "goods_id_list[]"
        const val GOODS_TYPE_LIST = "goods_type_list[]"

        /** The goods list is waited for at most this long. */
        private val goodsPlatListClientConfig: (OkHttpClient.Builder) -> Any? = {
            it.callTimeout(10, TimeUnit.SECONDS)
        }

        /** A GET of the goods list with the given query pairs and the SDK's common headers. */
        private fun goodsPlatListRequestConfig(args: MutableList<Pair<String, Any?>>): (OkHttpRequestBuilder) -> Any? = {
            args.forEach { (name, value) -> it.query(name, value?.toString()) }
            ComboNetClient.fullCommonHeader(it).get()
        }

        /**
         * Returns nothing; the outcome arrives later on the main thread through callback, and a
         * null callback means the result is dropped. kibanaData is passed unchanged to every
         * report and alarm made for this request.
         */
        fun fetchGoodsListFromServer(
            params: GoodsPlatProductParam,
            kibanaData: MutableMap<String, Any>,
            callback: GetGoodsListCallback?,
            enableCDN: Boolean
        ) {
            val director = GoodsPlatUtils.m__m
            if (director != null && director.isRedirect(0)) {
                director.invocationDispatch(
                    0,
                    this,
                    *arrayOf(params, kibanaData, callback, enableCDN)
                )
            } else {
                // Step 1 is recorded before the auth check, so a request rejected for a missing
                // auth key still records step 1 and then step 3 in onListGoodsError.
                MDKOSTracker.trackGoodsPlat(1)
                val args = mutableListOf<Pair<String, Any?>>()
                val authKey = params.getAuthKey()
                // An auth key is required: if it is null or empty, no request is built and the
                // call ends in onListGoodsError with -1.
                if (!(authKey == null || authKey.isEmpty())) {
                    args.add(AUTH_KEY to params.getAuthKey())
                    // The version and the currency are optional and are sent only when non-empty.
                    val authVersion = params.getAuthVersion()
                    if (!(authVersion == null || authVersion.isEmpty())) {
                        args.add(AUTH_VERSION to params.getAuthVersion())
                    }
                    val currency = params.getCurrency()
                    if (!(currency == null || currency.isEmpty())) {
                        args.add(CURRENCY to params.getCurrency())
                    }
                    val goodsIdList = params.getGoodsIdList()
                    if (goodsIdList != null) {
                        // Null elements are skipped; for example, ids ["a", null, "b"] add two
                        // goods_id_list[] pairs, "a" then "b".
                        for (s in goodsIdList) {
                            if (s != null) {
                                args.add(GOODS_ID_LIST to s)
                            }
                        }
                    }
                    val goodsTypeList = params.getGoodsTypeList()
                    if (goodsTypeList != null) {
                        for (s in goodsTypeList) {
                            if (s != null) {
                                args.add(GOODS_TYPE_LIST to s)
                            }
                        }
                    }
                    // "listGoods" is an id that ComboNetClient resolves to an endpoint, and the
                    // body is read as a raw JsonObject so goods_list can be pulled out below.
                    val call = ComboNetClient.default()
                        .requestWithUrlId("listGoods")
                        .withClientConfig(goodsPlatListClientConfig)
                        .withRequestConfig(goodsPlatListRequestConfig(args))
                        .newCall(JsonObject::class.java)
                    // retry(1) allows at most two attempts before onError fires; observeOn puts
                    // onNext, onError and the callback on the main thread.
                    RxJavaObservableAdapter.adaptWithBaseResponse(call)
                        .retry(1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io())
                        .subscribe(object : Subscriber<BaseResponse<JsonObject>>() {
                            // Hotfix redirect hook, assigned by the patch runtime.
                            var m__m: RuntimeDirector? = null

                            // Logs only; success and failure are both handled in onNext or
                            // onError.
                            override fun onCompleted() {
                                val director = this.m__m
                                if (director != null && director.isRedirect(
                                        0
                                    )
                                ) {
                                    director.invocationDispatch(
                                        0,
                                        this,
                                        ArrayHelper.EMPTY
                                    )
                                } else {
                                    ComboLog.d("$TAG onCompleted")
                                }
                            }

                            // Reached for transport or HTTP failures after the retry is used up,
                            // not for a response the server marks as failed.
                            override fun onError(error: Throwable?) {
                                val director = this.m__m
                                if (director != null && director.isRedirect(
                                        1
                                    )
                                ) {
                                    director.invocationDispatch(
                                        1,
                                        this,
                                        error
                                    )
                                } else {
                                    val errCode: Int
                                    val errMsg: String
                                    // Only an HttpException carries a status code; any other
                                    // throwable is reported as -1 with its message, or a fixed
                                    // text if it has none.
                                    if (error is HttpException) {
                                        errCode = error.code()
                                        errMsg = error.message()
                                    } else {
                                        errCode = -1
                                        errMsg = error?.message ?: "request network error"
                                    }
                                    // With CDN enabled, errCode and errMsg are discarded and the
                                    // CDN path takes over reporting and calling the callback, so
                                    // onListGoodsError is not called here.
                                    if (enableCDN) {
                                        GoodsPlatCDNUtils.fetchGoodsListFromCDN(
                                            params,
                                            kibanaData,
                                            callback
                                        )
                                    } else {
                                        GoodsPlatUtils.onListGoodsError(
                                            errCode,
                                            errMsg,
                                            kibanaData,
                                            callback
                                        )
                                    }
                                }
                            }

                            // Counts as success only if the response is non-null, isSuccess() is
                            // true, data is non-null and data has a goods_list key; anything else
                            // falls to the error branch.
                            override fun onNext(response: BaseResponse<JsonObject>?) {
                                val director = this.m__m
                                if (director != null && director.isRedirect(
                                        2
                                    )
                                ) {
                                    director.invocationDispatch(
                                        2,
                                        this,
                                        response
                                    )
                                } else {
                                    val data: JsonObject? = response?.data
                                    if (!(response == null || !response.isSuccess() || data == null) && data.has(
                                            "goods_list"
                                        )
                                    ) {
                                        ComboLog.d("getListgoods request success $response")
                                        MDKOSTracker.trackGoodsPlat(2)
                                        // The TypeToken keeps the generic element type at runtime,
                                        // so Gson builds GoodsPlatProductEntity items rather than
                                        // maps.
                                        val goodsList = Gson().fromJson<List<GoodsPlatProductEntity>>(
                                            data.getAsJsonArray("goods_list"),
                                            object :
                                                TypeToken<List<GoodsPlatProductEntity>>() {}.getType()
                                        )
                                        // The report lists every parsed entity through
                                        // joinToString, which relies on each entity's toString.
                                        KibanaDataReportUtils.handleMessage(
                                            kibanaData,
                                            "getListgoods request data from server success. start replace channel price data: " + goodsList.joinToString()
                                        )
                                        // The raw data object is passed along with the parsed
                                        // list, so the caller can read fields other than
                                        // goods_list.
                                        callback?.onSuccess(
                                            GetGoodsListCallback.SUCCESS_NORMAL,
                                            goodsList,
                                            data
                                        )
                                    } else {
                                        // retCode is used only when the server answered but marked
                                        // the response as failed. A successful response without
                                        // data or goods_list, or a null response, gives -1. For
                                        // example, isSuccess true with no goods_list gives -1 with
                                        // the response's message.
                                        GoodsPlatUtils.onListGoodsError(
                                            if (response != null && !response.isSuccess()) response.retCode else -1,
                                            response?.message() ?: "request server null",
                                            kibanaData,
                                            callback
                                        )
                                    }
                                }
                            }
                        })
                } else {
                    onListGoodsError(-1, "missing params for auth_key", kibanaData, callback)
                }
            }
        }

        /**
         * Shared failure path for the missing auth key, for HTTP errors without CDN and for
         * unusable responses. It uses the companion director at index 1, which is separate from
         * the subscriber's own director.
         */
        internal fun onListGoodsError(
            errCode: Int,
            errMsg: String?,
            extraData: MutableMap<String, Any>,
            callback: GetGoodsListCallback?
        ) {
            val director = GoodsPlatUtils.m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(
                    1,
                    this,
                    *arrayOf(errCode, errMsg, extraData, callback)
                )
                return
            }
            // Step 3 marks failure and records the raw error code before any mapping.
            MDKOSTracker.trackGoodsPlat(3, hashMapOf("error_code" to errCode))
            // The alarm text and extraData carry the unmapped code so the server value stays
            // visible in the report.
            H5LogProxy.alarm(
                KibanaAlarmCode.CODE_GOODS_PLAT_REQUEST_FAILED.code,
                "getListgoods request data from server failed. code: $errCode, msg: $errMsg",
                extraData
            )
            // Server error codes in the 4xxx range are reported to the caller as 103.
            val code = if (4000 <= errCode && errCode < 5000) {
                // For example, 4003 becomes 103, while 3999, 5000 and -1 pass through unchanged.
                103
            } else {
                errCode
            }
            // With no callback the failure is only tracked, alarmed and logged; a null message
            // reaches the callback as an empty string.
            if (callback != null) {
                callback.onFailed(code, errMsg ?: "")
            }
            // The log shows the original errCode, not the code passed to onFailed.
            ComboLog.d("getListgoods failed! code: $errCode msg: $errMsg")
        }
    }
}
