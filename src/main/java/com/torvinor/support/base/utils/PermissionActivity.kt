/*
 * Runs one permission request that PermissionUtils put in its pending map. The request code in the
 * starting intent picks the entry. The activity shows the entry's tip and asks for its single
 * permission. The result handler then takes the entry out, calls its callback and closes. The
 * entry must be in the map before this activity starts; if it is not, the activity closes without
 * asking.
 */
package com.torvinor.support.base.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.core.app.ActivityCompat

/**
 * A see-through activity that asks for the permission of one PermissionUtils request and hands
 * the player's answer to its callback.
 */
class PermissionActivity : Activity() {
    private var requestCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, and a code with no pending entry closes the activity at once.
        requestCode = intent.getIntExtra(REQUEST_CODE, 0)
        val param = PermissionUtils.pending[requestCode]
        if (param == null) {
            finish()
            return
        }
        Toast.makeText(this, param.tipsUIParam.message, Toast.LENGTH_LONG).show()
        ActivityCompat.requestPermissions(this, arrayOf(param.permission), requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The entry is removed rather than read, so each request's callback runs at most once.
        val param = PermissionUtils.pending.remove(requestCode)
        if (param == null) {
            finish()
            return
        }
        // Only the first result is read, since exactly one permission was asked for. An empty
        // result counts as a refusal.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            param.callback.onSuccess()
        } else {
            val setting = param.gotoSettingUIParam
            val tip = if (TextUtils.isEmpty(setting.title)) setting.message else "${setting.title}\n${setting.message}"
            Toast.makeText(this, tip, Toast.LENGTH_LONG).show()
            param.callback.onFailure()
        }
        finish()
    }

    companion object {
        const val REQUEST_CODE = "request_code"
    }
}
