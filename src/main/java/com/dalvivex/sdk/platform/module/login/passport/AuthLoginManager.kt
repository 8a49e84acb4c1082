package com.dalvivex.sdk.platform.module.login.passport

import com.dalvivex.sdk.platform.common.utils.OSTools
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/** Login through the companion app, which signs the player in there; it is not on this device. */
object AuthLoginManager {
    val isHoYoLabInstalled: Boolean = false

    private var displayed = false

    fun setHoYoLabDisplayed(displayed: Boolean) {
        this.displayed = displayed
    }

    fun openHoYoLab(interfaceId: String) {
        ReplaceableUIManager.showToast(OSTools.getString("login_failed"), "negative")
    }
}
