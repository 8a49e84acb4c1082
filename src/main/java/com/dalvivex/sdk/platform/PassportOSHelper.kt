package com.dalvivex.sdk.platform

import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.constants.Keys
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.torvinor.module.passport.platform.os.IPassportOSWebHelper
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.constants.ComboConfigKeys

/** The login's questions to the product's switches and to the accounts kept on the device. */
object PassportOSHelper {
    /** Switch "open_passport": the passport SDK serves the account pages. */
    @JvmStatic
    fun isOpenPassport(): Boolean = ConfigCenter.prodConfig().config["open_passport"] == true

    /** Switch "enable_google_credential_login": Google login goes through the Credential Manager. */
    @JvmStatic
    fun isGoogleCredentialEnable(): Boolean = ConfigCenter.prodConfig().config[ComboConfigKeys.ENABLE_GOOGLE_CREDENTIAL_LOGIN] == true

    @JvmStatic
    fun getFirstAccountByAid(aid: String?): AccountEntity? = AccountEntityDaoImpl().findByUid(aid)

    /**
     * Marks the player logged out (analytics too): the next login call shows the login screen
     * instead of logging in again.
     */
    @JvmStatic
    fun clearLoginStatus() {
        PreferenceTools.saveBoolean(ComboApplication.getContext(), Keys.LOGOUT_STATUS, true)
        ComboInternal.adReport()?.onLogout()
    }

    /** The passport's web pages, while the passport is set up. */
    @JvmStatic
    fun getPassportWebHelper(): IPassportOSWebHelper? = ComboInternal.passportPlatformOSInternal()?.getWebHelper()

    /** How many kept accounts are not a third party's (types 4 to 7). */
    @JvmStatic
    fun getAccountListCountExcludeThirdParty(): Int = AccountEntityDaoImpl().all().count { it.type !in 4..7 }
}
