package com.dalvivex.sdk.platform.coordinator

import android.app.AlertDialog
import com.torvinor.openapi.ComboApplication

/** An alert with a message and one button, whose action runs on that button. */
object AlertComboUIEvent {
    interface AlertAction {
        fun onConfirm()
    }

    fun showAlertUI(message: String, button: String, cancelable: Boolean, action: AlertAction) {
        val activity = ComboApplication.getCurrentActivity() ?: return
        AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(button) { _, _ -> action.onConfirm() }.show()
    }
}
