/*
 * Carries a create-order response past the age check and decides what happens next.
 * CreateOrderSubscriber builds one per response and hands it to PaymentAgeValidator.ageCheck,
 * which calls back one of the four continue methods. On the success path, the client turns the
 * response into a GoogleOrder, which is emitted to the downstream subscriber together with the
 * entity. The age-gate and error paths go to the parent subscriber's onError, and the two age-gate
 * paths then also load a ticket with the exception code and payload.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import com.landaRen.support.http.APIException
import com.landaren.combo.common.BaseResponse
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.module.pay.PayModel
import com.dalvivex.sdk.platform.module.pay.agegate.IAgePaymentProcessor
import com.dalvivex.sdk.platform.module.pay.agegate.PaymentAgeValidator

import rx.Subscriber

/**
 * CreateOrderSubscriber 使用的年龄管控处理器
 */
class CreateOrderCall0Processor(
    private val response: BaseResponse<CreateOrderEntity>,
    private val client: GooglePayClient,
    private val payModel: PayModel,
    private val params: Map<String, Any?>,
    private val trackType: Int,
    private val subscriber: Subscriber<in GooglePayClient.CreateOrderResult>,
    private val parent: CreateOrderSubscriber,
): IAgePaymentProcessor {

    override fun continuePaymentProcess() {
        // Redirect indexes follow declaration order: 0 here, then 1 to 3 for the methods below. A
        // redirected call skips the body entirely.
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        // The !! sits outside the try, so a response without data throws here and reaches neither
        // subscriber.onError nor the parent.
        val createOrderEntity: CreateOrderEntity = response.data!!
        try {
            // The amount is the filtered params rendered with toString. A throw from
            // onCreateOrderSuccess or from onNext ends in subscriber.onError instead of escaping.
            val googleOrder: GoogleOrder =
                client.onCreateOrderSuccess(payModel.filterAmount(params).toString(), createOrderEntity, trackType)
            subscriber.onNext(
                GooglePayClient.CreateOrderResult(
                    googleOrder = googleOrder,
                    createOrderEntity = createOrderEntity
                )
            )
        } catch (e: Throwable) {
            subscriber.onError(e)
        }
    }

    override fun continueAgeGateNeedVPC(
        e: APIException,
        payload: String
    ) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, e, payload)
            return
        }
        // The parent's onError runs first, so the failure is tracked and the downstream subscriber
        // is failed before the ticket load starts.
        parent.onError(e)
        PaymentAgeValidator.loadTicket(payModel, e.code, payload)
    }

    override fun continueAgeGateRestrict(
        e: APIException,
        payload: String
    ) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, e, payload)
            return
        }
        // Same order as the VPC path. The two differ only in which callback the validator picks.
        parent.onError(e)
        PaymentAgeValidator.loadTicket(payModel, e.code, payload)
    }

    override fun continueErrorProcess(e: APIException) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, e)
            return
        }
        // A plain error gets no ticket load, only the parent's tracking, toast or dialog handling,
        // and downstream error.
        parent.onError(e)
    }

    companion object {
        // 热修复运行时注入，非空时可重定向方法调用
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
