/*
 * Maps a create-order result to its GoogleOrder and drops the CreateOrderEntity, so a chain can
 * move from order creation to the billing step. Because it is an object, its director field is
 * shared by every use.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.entity.GoogleOrder

import kotlin.jvm.functions.Function1

object GooglePlayBillingResultFunction : Function1<GooglePayClient.CreateOrderResult, GoogleOrder> {
    // 热修复运行时注入，非空时可重定向方法调用
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(result: GooglePayClient.CreateOrderResult): GoogleOrder {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            return director.invocationDispatch(0, this, result) as GoogleOrder
        }
        return result.googleOrder
    }
}
