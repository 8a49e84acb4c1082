package com.dalvivex.sdk.platform.module.agegate

import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity
import com.landaRen.support.http.APIException
import com.landaren.combo.common.BaseResponse
import okhttp3.Headers

/**
 * The age gate of a login: the server's reply asks for it with the header AGE_GATE (its payload)
 * and AGE_GATE_TIME (by when the age must be confirmed).
 */
object AgeValidator {
    const val AGE_GATE = "x-rpc-age_gate"
    const val AGE_GATE_TIME = "x-rpc-age_gate_time"

    /** What a login does at each outcome of the age check. */
    interface IAgeLoginProcessor {
        /** The login goes on; ageInfo holds an age gate left for after reactivation or the device grant. */
        fun onContinue(ageInfo: AgeEntity?)

        fun onAgeGate(payload: String, time: String)

        fun onFailure(e: Throwable)
    }

    /**
     * A refused login fails; one that must be reactivated or granted goes on and keeps the age
     * gate for later; else the age gate runs when the server asks for it.
     */
    fun ageCheck(
        headers: Headers,
        result: BaseResponse<ThirdPartyLoginEntity>,
        reactivateRequired: Boolean,
        deviceGrantRequired: Boolean,
        account: AccountEntity?,
        processor: IAgeLoginProcessor,
    ) {
        if (!result.isSuccess) {
            processor.onFailure(APIException(result.retCode ?: -1, result.message().orEmpty()))
            return
        }
        val payload = headers[AGE_GATE]
        if (payload.isNullOrEmpty()) {
            processor.onContinue(null)
        } else if (reactivateRequired || deviceGrantRequired) {
            processor.onContinue(AgeEntity(payload, false, headers[AGE_GATE_TIME].orEmpty()))
        } else {
            processor.onAgeGate(payload, headers[AGE_GATE_TIME].orEmpty())
        }
    }

    fun getValidationTips(time: String): String = OSTools.getString("account_age_verify_tips").replace("{time}", time)
}
