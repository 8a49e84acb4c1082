package com.dalvivex.sdk.platform.module.unregister

import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.config.SdkConfig
import com.landaren.combo.framework.ComboInternal

/** The account was deleted on the server (in the user centre): the device forgets it too. */
object UnRegisterManager {
    fun unRegister(onUnRegisterSuccessCallback: () -> Unit) {
        ComboInternal.passportPlatformOSInternal()?.let { passport ->
            passport.getCurrentAccount()?.let { passport.deleteAccountByAid(it.aid) }
        }
        SdkConfig.getInstance().currentAccountEntity?.let { AccountEntityDaoImpl().deleteByUid(it.uid) }
        onUnRegisterSuccessCallback()
    }
}
