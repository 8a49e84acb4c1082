/*
 * Shows a progress dialog as the loading toast and dismisses it on close. show replaces any dialog
 * still held in progressDialog, and close always clears that field, so each show call leaves at
 * most one live dialog.
 */
package com.dalvivex.sdk.platform

import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.dialog.ProgressDialog
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.coordinator.CommonLoadingToastUIEvent

class GeneralUIFlowLoadingToastUIEvent: CommonLoadingToastUIEvent() {
    /** progress dialog */
    var progressDialog: ProgressDialog? = null

    override fun show() {
        try {
            progressDialog?.dismiss()
        } catch (e: Exception) {
            LogUtils.e(e.toString())
        }

        // The dialog needs an activity; when neither the provided one nor the current one exists,
        // nothing is shown.
        val activity = providedActivity ?: ComboApplication.getCurrentActivity() ?: return
        progressDialog = ProgressDialog(activity)

        val noticeElement = findElementById("Common.LoadingToast.Notice")
        progressDialog?.setLoadingText(noticeElement.text ?: OSTools.getString("loading"))
        progressDialog?.show()
    }

    override fun close() {
        progressDialog?.run {
            runCatching {
                // A null activity gives null here, which counts as not finishing, so the dialog is
                // still dismissed.
                if (isShowing && sdkRelatedActivity?.isFinishing != true) {
                    dismiss()
                }
            }.onFailure {
                LogUtils.e("dismissLoadingToast", it)
            }
        }
        progressDialog = null
    }
}
