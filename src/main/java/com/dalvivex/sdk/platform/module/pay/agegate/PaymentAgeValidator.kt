package com.dalvivex.sdk.platform.module.pay.agegate

import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.constants.Keys
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.AgeTicketEntity
import com.dalvivex.sdk.platform.module.login.FlexibleLoginModel
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.pay.PayModel
import com.dalvivex.sdk.platform.router.MDKOSRouter
import com.landaRen.support.http.APIException
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.plugin.ui.ReplaceableUIManager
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

    /**
     * Loads the age gate's ticket for the payload, as the login's age gate does, and opens what its
     * status calls for: the birthday page (1) or the age-gate page of a refused account (3, 4, 10, 11).
     */
    fun loadTicket(payModel: PayModel, code: Int, payload: String) {
        ComboLog.d("payment age gate $code: $payload")
        FlexibleLoginModel().ageLoadTicket(payload).subscribe(object : OverSeaProgressSubscriber<BaseResponse<AgeTicketEntity>>() {
            override fun call(t: BaseResponse<AgeTicketEntity>) {
                val ticket = t.data
                when (ticket.status) {
                    1 -> MDKOSRouter.goToAgeGateDatePicker("", payload, ticket.ticketId.orEmpty())
                    3, 4, 10, 11 -> LoginManager.getInstance().showWeb(MDKOverSeaDomain.getAgeGateUrl(payload), "")
                    else -> ReplaceableUIManager.showToast(OSTools.getString("network_json_error"), "negative")
                }
            }
        })
    }
}
