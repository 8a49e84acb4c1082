package com.dalvivex.sdk.platform.module.pay

import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.common.ComboNetClient
import okhttp3.Headers
import okhttp3.Interceptor
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** The pay server's requests. */
class PayModel {
    /** The order's amount as the server takes it (0 when the game gave none). */
    fun filterAmount(params: Map<String, Any?>): Any = params["amount"] ?: 0

    /** A new order: the server's reply with its headers (the age gate reads them), on the main thread. */
    fun createOrder(params: Map<String, Any?>): Observable<Pair<BaseResponse<CreateOrderEntity>, Headers>> =
        Observable.fromCallable {
            var headers = Headers.headersOf()
            val reply = ComboNetClient.default()
                .requestWithUrlId("createOrder")
                .withClientConfig { builder ->
                    builder.addNetworkInterceptor(Interceptor { chain ->
                        chain.proceed(chain.request()).also { headers = it.headers }
                    })
                }
                .withRequestConfig { ComboNetClient.fullCommonHeader(it.post(params)) }
                .newCall(CreateOrderEntity::class.java)
                .execute()
            reply to headers
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
