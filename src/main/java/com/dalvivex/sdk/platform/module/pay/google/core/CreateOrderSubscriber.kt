/*
 * Subscribes to the create-order request and routes its outcome through the age gate. call0 passes
 * the response and headers to PaymentAgeValidator.ageCheck with a new CreateOrderCall0Processor
 * whose parent is this subscriber, so age-gate and error outcomes come back into onError here.
 * onError tracks and reports the failure, then either runs the inherited error handling or, for an
 * exception the client claims, only dismisses the dialog, and finally fails the downstream
 * subscriber. showToast shows text only when PayToastUtils allows it for the current shop and
 * product.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import com.landaRen.support.http.APIException
import com.landaren.combo.common.BaseResponse
import com.landaRen.support.utils.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.utilities.LifecycleIdHelper
import com.dalvivex.sdk.platform.common.http.AgeGatePaymentProgressSubscribe
import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.module.pay.PayModel
import com.dalvivex.sdk.platform.module.pay.PayToastUtils
import com.dalvivex.sdk.platform.module.pay.agegate.PaymentAgeValidator
import com.dalvivex.sdk.platform.trace.MDKOSTracker

import okhttp3.Headers

import rx.Subscriber

/**
 * 包年龄管控的 CreateOrderSubscriber
 */
class CreateOrderSubscriber(
    private val client: GooglePayClient,
    private val payModel: PayModel,
    private val params: Map<String, Any?>,
    private val trackType: Int,
    private val subscriber: Subscriber<in GooglePayClient.CreateOrderResult>
) : AgeGatePaymentProgressSubscribe<CreateOrderEntity>() {

    override fun call0(
        t: BaseResponse<CreateOrderEntity>,
        headers: Headers
    ) {
        // Redirect indexes 0, 1 and 2 map to call0, onError and showToast.
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, t, headers)
            return
        }
        // 先进行年龄校验，由处理器决定后续流程
        PaymentAgeValidator.ageCheck(headers, t, CreateOrderCall0Processor(
            response = t,
            client = client,
            payModel = payModel,
            params = params,
            trackType = trackType,
            subscriber = subscriber,
            parent = this
        ))
    }

    override fun onError(t: Throwable) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, t)
            return
        }
        // Order id, product and currency are read from the client at failure time. A null value
        // becomes an empty string in the tracked map.
        val orderId = client.orderId
        val productId = client.productId
        val currency = client.currency
        // 先上报失败
        MDKOSTracker.trackPay(
            trackType,
            8,
            hashMapOf<String, Any?>(
                "extOrderNum" to orderId.orEmpty(),
                "if_out_buy" to if (client.isCloudExtShop) {
                    "true"
                } else {
                    "false"
                },
                "pay_lifecycle_id" to LifecycleIdHelper.getPaymentLifecycleId(),
                "goods_id" to productId.orEmpty(),
                "currency" to currency.orEmpty(),
                "amount" to client.amount,
                "message" to t.message.orEmpty()
            ).apply {
                // Only API exceptions add a retcode entry, so other throwables are tracked without
                // one.
                if (t is APIException) {
                    this["retcode"] = t.code
                }
            }
        )
        // Reported under the "CreateOrder" tag, with the same filtered amount string the processor
        // passes to onCreateOrderSuccess.
        client.dataReportClient.reportFailure(
            "CreateOrder",
            t,
            message = "Creating order failed | ",
            amount = payModel.filterAmount(params).toString()
        )

        // Stays true for any non-API throwable and for an API exception the client does not claim,
        // and those go through super.onError. A claimed one only closes the dialog.
        var showToast = true
        if (t is APIException) {
            // 若该错误已被单独处理，则不走默认错误提示，仅关闭对话框
            if (client.createOrderFailedUniquely(t)) {
                showToast = false
                dismissDialog()
            }
        }
        if (showToast) {
            super.onError(t)
        }
        // The downstream subscriber is failed last, after tracking and after any toast or dialog
        // handling.
        subscriber.onError(t)
    }

    override fun showToast(msg: String?) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, msg)
            return
        }
        // The message is dropped whenever PayToastUtils rejects this shop type and product id.
        if (PayToastUtils.shouldShowPayFailedToast(client.isCloudExtShop, client.productId)) {
            ToastUtils.show(msg)
        }
    }

    companion object {
        // 热修复运行时注入，非空时可重定向方法调用
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
