/*
 * Handles the purchases or the error returned by launching Google Play billing for one
 * GoogleOrder. Purchases go to client.onBillingSuccess together with the order and the downstream
 * subscriber. Errors are reported under "LaunchBilling", may trigger an order retry, and are then
 * passed to the downstream subscriber.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import com.android.billingclient.api.Purchase
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.module.pay.cloudgame.CloudGamePayClient
import com.dalvivex.sdk.platform.module.pay.google.GoogleOrderRetry

import rx.Subscriber

/**
 * 调起支付流程，处理失败
 */
class LaunchBillingSubscriber(
    private val client: GooglePayClient,
    private val googleOrder: GoogleOrder,
    private val subscriber: Subscriber<in Purchase>
) : NoContextSubscriber<List<Purchase>>() {
    override fun call(purchases: List<Purchase>) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, purchases)
            return
        }
        client.onBillingSuccess(purchases, googleOrder, subscriber = subscriber)
    }

    override fun handleOnError(throwable: Throwable) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, throwable)
            return
        }
        client.dataReportClient.reportFailure(
            "LaunchBilling", throwable, "Launching billing failed | "
        )
        if (throwable is OSException) {
            // 错误码 7 且商品类型为 "1" 时，记录云游戏上下文后重试订单
            if (throwable.code == 7 && googleOrder.productType == "1") {
                // The pending context is set only when this client is a CloudGamePayClient. For
                // any other client the retry runs without it.
                if (client is CloudGamePayClient) {
                    CloudGamePayClient.setPendingContext(client.cloudRoleId, client.cloudRegion)
                }
                // retry is called before the error reaches the downstream subscriber. For example,
                // code 7 with product type "2" skips both steps.
                GoogleOrderRetry.INSTANCE.retry()
            }
        }
        // Whether or not a retry ran, the error still reaches the downstream subscriber.
        subscriber.onError(throwable)
    }

    companion object {
        // 热修复运行时注入，非空时可重定向方法调用
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
