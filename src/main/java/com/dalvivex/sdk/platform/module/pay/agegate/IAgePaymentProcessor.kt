package com.dalvivex.sdk.platform.module.pay.agegate

import com.landaRen.support.http.APIException

/** What a payment does after the age check of its server reply. */
interface IAgePaymentProcessor {
    fun continuePaymentProcess()

    fun continueAgeGateNeedVPC(e: APIException, payload: String)

    fun continueAgeGateRestrict(e: APIException, payload: String)

    fun continueErrorProcess(e: APIException)
}
