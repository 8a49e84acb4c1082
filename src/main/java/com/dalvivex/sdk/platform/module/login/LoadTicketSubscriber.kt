package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.entity.AgeTicketEntity
import com.landaren.combo.common.BaseResponse

/** The age gate's ticket of a login, handed to the presenter. */
internal class LoadTicketSubscriber(
    private val presenter: FlexibleLoginPresenter<*, *>,
    private val payload: String,
) : OverSeaProgressSubscriber<BaseResponse<AgeTicketEntity>>() {
    override fun call(t: BaseResponse<AgeTicketEntity>) = presenter.onLoadTicketContinue(payload, t)
}
