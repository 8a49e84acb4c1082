package com.dalvivex.sdk.platform.module.pay.agegate

import com.dalvivex.sdk.platform.constants.Keys
import com.dalvivex.sdk.platform.module.pay.PayModel
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.ToastUtils
import com.landaren.combo.common.BaseResponse
import com.torvinor.framework.utils.ComboLog
import okhttp3.Headers

/**
 * The age gate of payments: the pay server refuses an order of a minor with one of two codes
 * (a guardian's consent is needed, or payments are restricted) and the gate's payload in a header.
 */
object PaymentAgeValidator {
    const val CODE_NEED_VPC = -2701
    const val CODE_RESTRICT = -2702
    private const val PAYLOAD_HEADER = "x-rpc-" + Keys.AGE_PAYLOAD

    fun isAgeGate(code: Int): Boolean = code == CODE_NEED_VPC || code == CODE_RESTRICT

    fun ageCheck(headers: Headers, response: BaseResponse<*>, processor: IAgePaymentProcessor) {
        if (response.isSuccess) {
            processor.continuePaymentProcess()
            return
        }
        val e = APIException(response.retCode ?: -1, response.message())
        val payload = headers[PAYLOAD_HEADER].orEmpty()
        when (e.code) {
            CODE_NEED_VPC -> processor.continueAgeGateNeedVPC(e, payload)
            CODE_RESTRICT -> processor.continueAgeGateRestrict(e, payload)
            else -> processor.continueErrorProcess(e)
        }
    }

    /** Tells the player why the age gate stopped the payment. */
    fun loadTicket(payModel: PayModel, code: Int, payload: String) {
        ComboLog.d("payment age gate $code: $payload")
        ToastUtils.show(if (code == CODE_NEED_VPC) "A guardian's consent is needed to pay." else "Payments are restricted for this account.")
    }
}
