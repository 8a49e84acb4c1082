/*
 * Keeps the product's passport section and whether the SDK was set up, and needs its stages in
 * order: onProdConfigReady, then initPassportPlatformOS, then onInitSuccessForPassportPlatformOS.
 * Init depends on the combo config that ComboConfigHandler fills in the first stage. The A/B
 * request runs only once init has set enableInternal. Until the matching stage has run,
 * passportAppId is empty and getWebHelper returns null.
 */
package com.torvinor.module.passport.platform.os

import android.app.Application
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.platform.account.oversea.sdk.PorteOSNonUI
import com.landaren.platform.account.oversea.sdk.manager.PorteOsEnvironment
import com.torvinor.module.passport.platform.os.abtest.ABTwitterLoginTypeConfigEntity
import com.torvinor.module.passport.platform.os.abtest.ABTwitterLoginTypeConfigEntity.TwitterLoginType
import com.torvinor.module.passport.platform.os.abtest.ABUserCenterConfigEntity
import com.torvinor.module.passport.platform.os.abtest.ABUserCenterConfigEntity.UserCenterType
import com.torvinor.module.passport.platform.os.combo.config.ComboConfigHandler
import com.torvinor.module.passport.platform.os.entities.ABTestEntity
import com.torvinor.module.passport.platform.os.entities.PorteOSConfigEntity
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.openapi.ComboApplication

/**
 * Sets the passport up from the app's config: the product's switches (prod, and its section "passport_os"),
 * the SDK at the game's init start, and the A/B-test results once the game is up.
 */
object PassportPlatformOSHandler {

    /**
     * Empty until onProdConfigReady runs, and also empty when "passport_os" is missing or is not a
     * map.
     */
    private var section: Map<*, *> = emptyMap<String, Any>()
    /**
     * Becomes true only after PorteOSNonUI.init returns, and is never set back to false.
     */
    private var enableInternal = false

    fun onProdConfigReady() {
        section = ConfigCenter.prodConfig().config["passport_os"] as? Map<*, *> ?: emptyMap<String, Any>()
        ComboConfigHandler.onProdConfigReady(ConfigCenter.prodConfig().config, section)
    }

    /** The product turns the passport on for its overseas packages (switch "open_passport"). */
    fun isEnable(): Boolean = ConfigCenter.currentConfig().isOversea && ConfigCenter.prodConfig().config["open_passport"] == true

    /** The passport SDK is set up. */
    fun isEnableInternal(): Boolean = enableInternal

    /**
     * Any value is turned into a string, so a number 12 gives "12"; a missing key gives "".
     */
    fun passportAppId(): String = section["app_id"]?.toString().orEmpty()

    fun getHoyolabAuthorizeKey(): String = ComboConfigHandler.comboConfig?.hoyolabAuthorizeKey.orEmpty()

    /**
     * Null until init has succeeded, so no passport page can open before the SDK exists.
     */
    fun getWebHelper(): IPassportOSWebHelper? = PassportOSWebHelper.takeIf { enableInternal }

    fun initPassportPlatformOS() {
        val combo = ComboConfigHandler.comboConfig
        // Needs both the product switch and the combo config. Without either, the SDK is not set
        // up and enableInternal stays false.
        if (!isEnable() || combo == null) {
            return
        }
        val config = ConfigCenter.currentConfig()
        // Env 0 selects PROD and any other value selects SANDBOX. The caller's language comes
        // before the config's. max_history_count defaults to 5 when missing or not a number, and a
        // value such as 7.9 is cut to 7.
        PorteOSNonUI.init(
            PorteOSConfigEntity(
                app = ComboApplication.getContext().applicationContext as Application,
                appId = passportAppId(),
                environment = if (SDKInfo.envInfo.env == 0) PorteOsEnvironment.PROD else PorteOsEnvironment.SANDBOX,
                gameBiz = config.gameBiz,
                appVersion = config.gameVersion,
                languageCode = SDKInfo.callerInfo.language ?: config.language,
                googleClientId = combo.googleClientId,
                twitterKey = combo.twitterKey,
                twitterClientId = combo.twitterClientId,
                discordClientId = combo.discordClientId,
                deviceId = SDKInfo.deviceId(),
                product = combo.product,
                clientType = SDKInfo.clientType,
                maxHistoryCount = (section["max_history_count"] as? Number)?.toInt() ?: 5,
                sdkPassportDomainOS = config.url("passportDomain"),
                sdkPassportDomainOSUs = config.url("passportDomainUs"),
                sdkPassportDomainOSEu = config.url("passportDomainEu"),
                sdkPassportStaticDomainOS = config.url("passportStaticDomain"),
                webviewTheme = combo.webviewTheme,
                enableGeeTest4 = combo.enableGeeTest4,
            )
        )
        enableInternal = true
    }

    /** Asks the server which variant of each A/B test this device is in, and keeps the results. */
    fun onInitSuccessForPassportPlatformOS() {
        // Scenes come from the combo config and are sent as the request body.
        val scenes = ComboConfigHandler.comboConfig?.abTestConfig?.scenes
        // Skips when the SDK is not set up or no scenes are configured.
        if (!enableInternal || scenes.isNullOrEmpty()) {
            return
        }
        // Posts the scenes with the full common headers to the URL registered as passportABTest.
        ComboNetClient.default().requestWithUrlId("passportABTest")
            .withRequestConfig { ComboNetClient.fullCommonHeader(it).post(mapOf("scenes" to scenes)) }
            .enqueue(object : ComboResponseCallback<List<ABTestEntity>>() {
                override fun onSuccess(response: List<ABTestEntity>?) {
                    // A null response saves nothing.
                    response?.forEach(::saveABTestResult)
                }

                // A failure is only logged; earlier saved results stay and nothing retries.
                override fun onFailure(errCode: Int, t: Throwable) {
                    PassportLogUtil.e("passport A/B tests not loaded: $errCode $t")
                }
            })
    }

    private fun saveABTestResult(result: ABTestEntity) {
        // A result without a scene code is skipped.
        val sceneId = result.code ?: return
        // Only the keys present in a result are saved. The Twitter login type is saved with a
        // context, and the user-centre type is saved without one.
        result.configs[TwitterLoginType.getABKey()]?.let {
            ABTwitterLoginTypeConfigEntity(sceneId, TwitterLoginType.fromValue(it)).saveToLocal(ComboApplication.getContext())
        }
        result.configs[UserCenterType.ABKey]?.let {
            ABUserCenterConfigEntity(sceneId, UserCenterType.fromValue(it)).saveToLocal()
        }
    }
}
