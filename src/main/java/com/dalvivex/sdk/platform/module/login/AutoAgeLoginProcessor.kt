/*
 * Does the same for a login again with a kept account, but each outcome goes to the presenter's
 * auto-login methods.
 */
package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity
import com.dalvivex.sdk.platform.module.agegate.AgeEntity
import com.dalvivex.sdk.platform.module.agegate.AgeValidator
import com.landaren.combo.common.BaseResponse
import rx.Subscriber

/** A login again with a kept account, after its age check; the kept account lends its local id. */
internal class AutoAgeLoginProcessor(
    private val presenter: FlexibleLoginPresenter<*, *>,
    private val type: Int,
    private val loginType: Int,
    private val token: String?,
    private val result: BaseResponse<ThirdPartyLoginEntity>,
    private val subscriber: Subscriber<*>,
    private val account: AccountEntity?,
) : AgeValidator.IAgeLoginProcessor {
    /**
     * Only the age-gate path passes the kept account on; this path does not.
     */
    override fun onContinue(ageInfo: AgeEntity?) =
        presenter.onThirdPartyAutoLoginContinue(type, loginType, token, result, ageInfo)

    override fun onAgeGate(payload: String, time: String) {
        // Unlike a chosen login, the kept account goes to the presenter with the login, before the
        // dialog opens.
        presenter.onThirdPartyAutoLoginBeforeAgeGate(type, loginType, token, result, account)
        presenter.showAgeGateDialog(payload, time)
    }

    /**
     * A reply that is not a success ends on the subscriber as an APIException, as it does for a
     * chosen login.
     */
    override fun onFailure(e: Throwable) = subscriber.onError(e)
}
