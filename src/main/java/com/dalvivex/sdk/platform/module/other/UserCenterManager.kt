/*
 * Opens the account center for the signed-in user in one of two ways. If UserCenterV2Manager says
 * its Passport path applies, the call is handed over to it. Otherwise a web page is loaded through
 * WebManager with the account's uid, token and a list of supported third-party sign-in names. The
 * caller's callback is stored in a concurrent map under a generated key that travels with the page
 * load. onCallback later uses that key to remove the callback and report success for code 0, or
 * failure for any other code. One shared instance comes from getInstance.
 */
package com.dalvivex.sdk.platform.module.other

import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IAccountModuleInternal
import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.callback.UserCenterCallback
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.module.other.passport.UserCenterV2Manager
import com.dalvivex.sdk.platform.module.web.WebManager
import java.util.concurrent.ConcurrentHashMap

class UserCenterManager {

    fun openUserCenter(callback: UserCenterCallback?) {
        // Guest mode means Passport is off and the stored preference flag "login_status_os" is
        // true.
        val isGuestModel = (!PassportOSHelper.isOpenPassport() && PreferenceTools.getBoolean(ComboApplication.getContext(), "login_status_os"))
        // With no current account or in guest mode, nothing opens. The user is asked to log in,
        // the callback receives success with "Token Invalid", and the account module's login state
        // is invalidated.
        if (SdkConfig.getInstance().currentAccountEntity == null || isGuestModel) {
            ToastUtils.show(OSTools.getString("login_first"))
            val accountModule = MHYCombo.accountModule() as IAccountModuleInternal
            callback?.onSuccess("Token Invalid")
            accountModule.invalidLoginState()
            return
        }      

        // When the Passport path applies it takes over completely, including all reporting to the
        // callback.
        if (UserCenterV2Manager.isUserCenterV2()) {
            UserCenterV2Manager.openUserCenterV2(callback)
            return
        }

        val type: Int = SdkConfig.getInstance().currentAccountEntity.type
        var token = ""
        var uid = ""
        // For account type 3, uid and token stay empty strings and the URL is built with those
        // empty values.
        if (type != 3) {
            token = SdkConfig.getInstance().currentAccountEntity.token
            uid = SdkConfig.getInstance().currentAccountEntity.uid
        }

        var otherSignType = ""
        val support = SdkConfig.getInstance().initConfig.supportOtherLogin()
        // Builds a comma-separated name list by prefixing each entry with a comma and then
        // dropping the first character. For example, ["gl","tw"] gives ",google,twitter", which
        // becomes "google,twitter". An unmatched code adds an empty entry, so ["gl","xx"] gives
        // "google,". The emptiness check keeps substring(1) from running on an empty string.
        if (support.isNotEmpty()) {
            for (s in support) {
                val signTypeStr = when (s) {
                    "gl" -> "google"
                    "fb" -> "facebook"
                    "tw" -> "twitter"
                    "dc" -> "discord"
                    else -> {
                        ""
                    }
                }
                otherSignType = "$otherSignType,$signTypeStr"
            }
            otherSignType = otherSignType.substring(1)
        }

        WebManager.getInstance().loadForCallback(
            MDKOverSeaDomain.getUserCenterUrl(uid, token, otherSignType),
            null,
            null,
            WebManager.USER_CENTER,
            generateCallbackIndex(callback),
            OSTools.getString("user_center"))
    }

    /**
     * Entries stay here until onCallback removes them; ConcurrentHashMap allows put and remove
     * without outside locking.
     */
    private val callbackMap: MutableMap<String, UserCenterCallback> = ConcurrentHashMap()

    private fun generateCallbackIndex(callback: UserCenterCallback?): String? {
        var generateIndex = ""
        if (callback != null) {
            // The key joins the callback's toString with the current milliseconds. A null callback
            // stores nothing and yields an empty key, which onCallback ignores.
            generateIndex = callback.toString() + System.currentTimeMillis()
            callbackMap[generateIndex] = callback
        }
        return generateIndex
    }

    fun onCallback(callbackIndex: String, code: Int, message: String) {
        if (!TextUtils.isEmpty(callbackIndex)) {
            // Removing the entry makes each callback fire at most once; unknown or repeated keys
            // do nothing.
            val callback = callbackMap.remove(callbackIndex)
            callback?.apply {
                if (code == 0) {
                    onSuccess(message)
                } else {
                    onFailed(code, message)
                }
            }
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: UserCenterManager? = null

        fun getInstance(): UserCenterManager {
            // Double-checked locking on the @Volatile field creates at most one instance even with
            // concurrent first calls.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UserCenterManager().also { INSTANCE = it }
            }
        }
    }
}
