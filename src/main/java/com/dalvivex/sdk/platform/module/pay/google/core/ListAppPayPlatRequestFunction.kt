/*
 * Prepares an OkHttp request builder for listAppPayPlat. It sets a POST body of game, currency,
 * account, role, price tier, country and lifecycle values, then returns the builder after
 * ComboNetClient.fullCommonHeader adds the common headers.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.utilities.LifecycleIdHelper
import com.dalvivex.sdk.platform.common.utils.CountryUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity

import kotlin.jvm.functions.Function1

/**
 * 构建 listAppPayPlat 请求：写入请求参数并补全公共请求头
 */
internal class ListAppPayPlatRequestFunction(
    private val storeCurrency: String,
    private val client: GooglePayClient,
    private val account: AccountEntity?
) : Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(it: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            return director.invocationDispatch(0, this, it) as OkHttpRequestBuilder
        }
        // Values are read when invoke runs, not at construction, so the client's current currency
        // and price tier are sent. A null account puts a null value under "account".
        it.post(hashMapOf<String, Any?>().apply {
            this["game"] = SdkConfig.getInstance().gameConfig.gameKey
            this["store_currency"] = storeCurrency
            this["game_currency"] = client.currency
            this["account"] = account?.getUid()
            this["uid"] = SdkConfig.getInstance().gameConfig.roleId
            this["price_tier"] = client.priceTier
            // When CountryUtils returns null, the country falls back to "CHN".
            this["app_download_country"] = CountryUtils.getCountry() ?: "CHN"
            this["lifecycle_id"] = LifecycleIdHelper.getPaymentLifecycleId()
        })
        // Whatever fullCommonHeader returns becomes the builder the caller goes on with.
        return ComboNetClient.fullCommonHeader(it)
    }

    companion object {
        // 热修复运行时注入，非空时可重定向方法调用
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
