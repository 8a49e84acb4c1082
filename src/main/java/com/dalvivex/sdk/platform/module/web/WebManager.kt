/*
 * Opens a PassportWebDialog over the current activity. For user-centre pages it passes on how the
 * dialog closed to UserCenterManager, with the request's callback index.
 */
package com.dalvivex.sdk.platform.module.web

import com.dalvivex.sdk.platform.module.other.UserCenterManager
import com.torvinor.module.passport.platform.os.PassportWebDialog
import com.torvinor.openapi.ComboApplication

/**
 * Shows the SDK's web pages over the game. A page of type [USER_CENTER] answers through
 * UserCenterManager.onCallback when it closes: its own {"action":"close","code","msg"}, or back.
 */
class WebManager private constructor() {

    fun loadForCallback(url: String, params: Any?, extra: Any?, type: Int, callbackIndex: String?, title: String) {
        // With no current activity, no dialog is shown and no answer is sent.
        val activity = ComboApplication.getCurrentActivity() ?: return
        // Other page types get no answer.
        val answer = { code: Int, msg: String ->
            if (type == USER_CENTER) UserCenterManager.getInstance().onCallback(callbackIndex.orEmpty(), code, msg)
        }
        // lateinit lets the message handler dismiss the dialog it is passed into.
        lateinit var dialog: PassportWebDialog
        dialog = PassportWebDialog(activity, { message ->
            if (message.optString("action") == "close") {
                dialog.dismiss()
                answer(message.optInt("code"), message.optString("msg", "User Close"))
            }
        }, { answer(0, "User Close") })
        // The title is set and the dialog shown before the URL loads.
        dialog.setTitle(title)
        dialog.show()
        dialog.load(url)
    }

    companion object {
        const val USER_CENTER = 2
        private val INSTANCE = WebManager()

        @JvmStatic
        fun getInstance(): WebManager = INSTANCE
    }
}
