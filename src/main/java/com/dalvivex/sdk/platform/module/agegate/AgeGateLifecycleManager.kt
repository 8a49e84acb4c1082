package com.dalvivex.sdk.platform.module.agegate

import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.module.login.LoginManager

object AgeGateLifecycleManager {
    const val BLOCKED = -3

    /** The age gate refused the login: the game's login call fails. */
    fun onAgeGateBlocked() {
        LoginManager.getInstance().loginFailed(BLOCKED, OSTools.getString("account_age_gate_blocked"))
    }
}
