package com.dalvivex.sdk.platform.router

import android.net.Uri
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.module.login.LoginManager

object MDKOSRouter {
    /** Opens the age gate's birthday page for the ticket; backModel is the screen to return to. */
    fun goToAgeGateDatePicker(backModel: String, payload: String?, ticketId: String, isThirdReg: Boolean = false) {
        val url = Uri.parse(MDKOverSeaDomain.getAgeGateUrl(payload)).buildUpon()
            .appendQueryParameter("ticket_id", ticketId)
            .appendQueryParameter("third_reg", isThirdReg.toString()).build().toString()
        LoginManager.getInstance().showWeb(url, "")
    }
}
