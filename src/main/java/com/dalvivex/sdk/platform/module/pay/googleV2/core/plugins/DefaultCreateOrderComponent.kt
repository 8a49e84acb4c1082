/*
 * Creates a Google Play payment order: takes the current country and the purchase details from the
 * pay data, builds request parameters through a new PayModel, sends the create-order request, and
 * lets a subscriber report the outcome to the callback.
 */
package com.dalvivex.sdk.platform.module.pay.googleV2.core.plugins

import com.torvinor.forMDKOS.data.PayData
import com.dalvivex.sdk.platform.common.utils.CountryUtils
import com.dalvivex.sdk.platform.constants.PayPlat
import com.dalvivex.sdk.platform.module.pay.PayModel
import com.dalvivex.sdk.platform.module.pay.googleV2.core.ICreateOrderComponent

class DefaultCreateOrderComponent : ICreateOrderComponent {
    override fun onCreateOrder(
        headers: Map<String, String>,
        payData: PayData,
        callback: ICreateOrderComponent.ICallback
    ) {
        // 1、获取当前国家
        val country = CountryUtils.getCountry()
        // The same model instance that builds and sends the request is handed to the subscriber
        // along with the callback.
        val model = PayModel()
        // When CountryUtils returns no country, "CHN" is sent instead.
        model.createOrder(
            model.getCreateOrderParams(
                country ?: "CHN", payData.getOrderId(),
                PayPlat.GooglePlay.getDisplayName(),
                "", payData.getCurrency(),
                payData.getAmount(),
                payData.getGameProductId(),
                payData.getProductName(),
                payData.getEncodeOrder(),
                payData.getGoodsPlat(),
                payData.getBizMeta(),
                payData.getExpand()
            )
        )
            .subscribe(DefaultCreateOrderComponentOnCreateOrderSubscriber(callback, model))
    }
}
