package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.config.SdkConfig

/** The login screen behind "More": every other login the product offers. */
class MoreLoginActivity(sdkActivity: SdkActivity, intent: Intent) : AccountLoginActivity(sdkActivity, intent) {
    override fun getPlatforms(): List<String>? = SdkConfig.getInstance().initConfig.supportOtherLogin()
}
