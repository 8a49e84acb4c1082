package com.dalvivex.sdk.platform.common.utils

import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity

object AccountUtils {
    /** The logged-in account that pays, or null before login. */
    fun getAccountInfo4Pay(): AccountEntity? = SdkConfig.getInstance().currentAccountEntity
}
