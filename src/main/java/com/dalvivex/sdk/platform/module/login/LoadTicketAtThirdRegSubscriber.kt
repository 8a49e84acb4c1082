package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.entity.AgeTicketEntity
import com.landaren.combo.common.BaseResponse

/** The age gate's ticket at a third-party registration, handed to the presenter. */
internal class LoadTicketAtThirdRegSubscriber(
    private val presenter: FlexibleLoginPresenter<*, *>,
    private val payload: String,
) : OverSeaProgressSubscriber<BaseResponse<AgeTicketEntity>>() {
    override fun call(t: BaseResponse<AgeTicketEntity>) = presenter.onLoadTicketAtThirdRegContinue(payload, t)
}
