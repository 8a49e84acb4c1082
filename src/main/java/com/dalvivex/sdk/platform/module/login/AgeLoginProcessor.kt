/*
 * Passes each outcome of AgeValidator.ageCheck for a chosen login to the presenter, with the type,
 * login type, token and server result it was built with.
 */
package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity
import com.dalvivex.sdk.platform.module.agegate.AgeEntity
import com.dalvivex.sdk.platform.module.agegate.AgeValidator
import com.landaren.combo.common.BaseResponse
import rx.Subscriber

/** A chosen login after its age check: it goes on, waits for the age gate, or fails on its subscriber. */
internal class AgeLoginProcessor(
    private val presenter: FlexibleLoginPresenter<*, *>,
    private val type: Int,
    private val loginType: Int,
    private val token: String?,
    private val result: BaseResponse<ThirdPartyLoginEntity>,
    private val subscriber: Subscriber<*>,
) : AgeValidator.IAgeLoginProcessor {
    override fun onContinue(ageInfo: AgeEntity?) = presenter.onThirdPartyLoginContinue(type, loginType, token, result, ageInfo)

    /**
     * The login goes to the presenter before the age-gate dialog opens.
     */
    override fun onAgeGate(payload: String, time: String) {
        presenter.onThirdPartyLoginBeforeAgeGate(type, loginType, token, result)
        presenter.showAgeGateDialog(payload, time)
    }

    /**
     * A reply that is not a success arrives here as an APIException carrying the return code, or
     * -1 when there is none.
     */
    override fun onFailure(e: Throwable) = subscriber.onError(e)
}
