package com.torvinor.support.base.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Asks the player for a runtime permission: PermissionActivity shows the tip that says why,
 * asks, and on a refusal shows where to grant it in the settings; the callback gets the answer.
 */
object PermissionUtils {
    class GotoSettingUIParam(val title: String, val message: String)

    class TipsUIParam(val message: String)

    class RequestPermissionParam(
        val requestCode: Int,
        val permission: String,
        val callback: RequestPermissionResultCallback,
        val tipsUIParam: TipsUIParam,
        val gotoSettingUIParam: GotoSettingUIParam,
    )

    interface RequestPermissionResultCallback {
        fun onSuccess()

        fun onFailure()
    }

    /** The requests waiting for the player's answer, by request code. */
    internal val pending = HashMap<Int, RequestPermissionParam>()

    fun requestPermission(activity: Activity, param: RequestPermissionParam) {
        if (ContextCompat.checkSelfPermission(activity, param.permission) == PackageManager.PERMISSION_GRANTED) {
            param.callback.onSuccess()
            return
        }
        pending[param.requestCode] = param
        activity.startActivity(
            Intent(activity, PermissionActivity::class.java).putExtra(PermissionActivity.REQUEST_CODE, param.requestCode)
        )
    }
}
