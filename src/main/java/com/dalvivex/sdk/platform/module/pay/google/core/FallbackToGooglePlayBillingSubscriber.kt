/*
 * Receives the order number or the error from a fallback to Google Play billing that started in a
 * web checkout session. On success it finishes the host activity, hands the order number to
 * client.onSuccess and releases the session. On error it passes the host activity and throwable to
 * client.handlePayFlowError and also releases the session.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import android.app.Activity

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber

/**
 * 回退到 Google Play 支付后的结果订阅：成功时关闭宿主页面并回调订单号，失败时交由支付流程处理
 */
class FallbackToGooglePlayBillingSubscriber(
    private val hostActivity: Activity,
    private val client: GooglePayClient,
    private val session: GooglePayClient.WebCheckoutPaySession
) : NoContextSubscriber<String>() {

    override fun call(orderNo: String) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, orderNo)
            return
        }
        // The host page is finished before the client learns of the success.
        hostActivity.finish()
        client.onSuccess(orderNo)
        session.release()
    }

    override fun handleOnError(throwable: Throwable?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, throwable)
            return
        }
        client.handlePayFlowError(hostActivity, throwable)
        session.release()
    }

    companion object {
        // 热修复运行时注入，非空时可重定向方法调用
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
