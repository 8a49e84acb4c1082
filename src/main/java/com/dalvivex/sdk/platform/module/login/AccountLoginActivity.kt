package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils
import com.dalvivex.sdk.platform.coordinator.Invocation
import com.landaren.sdk.platformmdkos.R

/**
 * The first login screen: guest (when the product allows it), the first of the product's other
 * logins, and "More" for the rest. The screen in front owns the login buttons' elements. When
 * the last login screen closes before a login, the game's login call fails.
 */
open class AccountLoginActivity(sdkActivity: SdkActivity, intent: Intent) :
    FlexibleLoginActivity<AccountLoginActivity, AccountLoginPresenter>(sdkActivity, intent) {

    init {
        sdkActivity.setContentView(R.layout.oversea_login)
        sdkActivity.requireViewById<TextView>(R.id.oversea_login_title).text = OSTools.getString("login_title")
        val buttons = sdkActivity.requireViewById<LinearLayout>(R.id.oversea_login_buttons)
        getLoginSelectLayouts(1).forEach { buttons.addView(it) }
    }

    override fun getPlatforms(): List<String>? {
        val config = SdkConfig.getInstance().initConfig
        val others = config.supportOtherLogin()
        return listOfNotNull("ts".takeIf { config.supportGuestLogin() }) + others.take(1) +
            listOfNotNull("more".takeIf { others.size > 1 })
    }

    override fun getPresenter() = AccountLoginPresenter()

    override fun onResume() {
        super.onResume()
        BUTTONS.forEach { (name, code) ->
            CoordinatorUtils.getElementById("Login.OverseaAccountLogin.${name}LoginButton").invocation =
                Invocation { _, _ -> if (code == 3) mPresenter.guestLogin() else mPresenter.handleOnClick(code) }
        }
    }

    override fun onDestroy() {
        mPresenter.onDestroy()
        if (SdkActivity.count(AccountLoginActivity::class.java) == 0) {
            LoginManager.getInstance().loginFailed(LoginManager.CANCEL, OSTools.getString("login_cancel"))
        }
    }

    private companion object {
        val BUTTONS = mapOf("Guest" to 3, "Google" to 4, "Facebook" to 5, "Twitter" to 6, "Discord" to 7, "HoYoLab" to 20)
    }
}
