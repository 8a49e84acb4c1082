package com.torvinor.module.platform

import android.app.Activity
import com.dalvivex.sdk.platform.common.utils.AccountUtils
import com.landaRen.support.utils.ToastUtils
import com.landaren.combo.framework.ComboInternal

/** Whether the account that would pay is another than the one the game logged in with. */
object AccountMismatchChecker {
    fun isMismatch(activity: Activity?): Boolean {
        val gameAccount = ComboInternal.accountChannelInternal().getLoginData()?.getOpenId()
        val payAccount = AccountUtils.getAccountInfo4Pay()?.uid
        val mismatch = !gameAccount.isNullOrEmpty() && !payAccount.isNullOrEmpty() && gameAccount != payAccount
        if (mismatch && activity != null) {
            ToastUtils.show(activity, "The account does not match the one in the game.")
        }
        return mismatch
    }
}
