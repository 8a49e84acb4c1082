/*
 * Serves as the Rx step that takes a created GoogleOrder and returns the observable of the Play
 * purchase. It stores the order on the shared PayFlowState before reading skuDetails, so the order
 * is recorded even when the flow cannot start.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import android.app.Activity

import com.android.billingclient.api.Purchase
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent

import kotlin.jvm.functions.Function1

import rx.Observable

/**
 * 记录订单后调起 Google Play 支付流程；skuDetails 为空时返回错误
 */
internal class GooglePlayBillingFlowFunction(
    private val state: GooglePayClient.PayFlowState,
    private val client: GooglePayClient,
    private val activity: Activity,
    private val payAgent: GoogleIABAgent
) : Function1<GoogleOrder, Observable<out Purchase>> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(googleOrder: GoogleOrder): Observable<out Purchase> {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            return director.invocationDispatch(0, this, googleOrder) as Observable<out Purchase>
        }
        state.googleOrder = googleOrder
        val skuDetails = state.skuDetails
        // Without skuDetails the chain fails with an OSException and billing never launches.
        // Otherwise the billing flow receives the order just stored on the state.
        return if (skuDetails == null) {
            Observable.error(OSException("skuDetails is null"))
        } else {
            client.launchBillingFlow(activity, payAgent, skuDetails, state.googleOrder)
        }
    }

    companion object {
        // 热修复运行时注入，非空时可重定向方法调用
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
