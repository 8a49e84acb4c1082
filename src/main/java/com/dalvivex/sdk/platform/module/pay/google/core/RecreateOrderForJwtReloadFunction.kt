/*
 * Maps a create-order result to a JwtReloadResult holding the entity's jwt and order number.
 * Because it is an object, its director field is shared by every use.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.module.pay.webcheckout.JwtReloadResult

import kotlin.jvm.functions.Function1

object RecreateOrderForJwtReloadFunction : Function1<GooglePayClient.CreateOrderResult, JwtReloadResult> {
    // 热修复运行时注入，非空时可重定向方法调用
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(result: GooglePayClient.CreateOrderResult): JwtReloadResult {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            return director.invocationDispatch(0, this, result) as JwtReloadResult
        }
        val co = result.createOrderEntity
        // A null order number becomes an empty string, and jwt is passed through unchanged.
        return JwtReloadResult(jwt = co.jwt, orderNo = co.orderNo.orEmpty())
    }
}
