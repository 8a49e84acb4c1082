package com.dalvivex.sdk.platform.module.login

import android.app.Application
import com.dalvivex.sdk.platform.GeneralUIFlowLoadingToastUIEvent
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.config.SdkConfig
import com.landaren.combo.MHYCombo
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.IAccountModuleInternal
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.LoginData
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * The account module ("account"): the game's login and logout. It registers the login's
 * screens and the loading toast under their UI ids (the login screen also stands for the
 * account list, a loading toast for the loading screen).
 */
object AccountModule : IAccountModuleInternal, IComboModuleInterfaceRoot {
    override val loginData: LoginData?
        get() = SdkConfig.getInstance().currentAccountEntity?.let { LoginData(it.uid, it.token) }

    override fun init(context: Application) {
        ReplaceableUIManager.register("Common.LoadingToast", GeneralUIFlowLoadingToastUIEvent())
        ReplaceableUIManager.register("Common.Loading", GeneralUIFlowLoadingToastUIEvent())
        ReplaceableUIManager.register("Login.OverseaAccountLogin", AccountLoginUIEvent)
        ReplaceableUIManager.register("Login.OverseaAccountListLogin", AccountLoginUIEvent)
        LoginManager.getInstance().notifyCallbacks.add(LoginManager.AccountNotifyCallback {
            InvokeNotify.notify("account_switch", "")
        })
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    override fun invalidLoginState() {
        logout()
        InvokeNotify.notify("login_invalid", "")
    }

    /** The player is logged out: the next login shows the login screen. */
    fun logout() {
        PassportOSHelper.clearLoginStatus()
        SdkConfig.getInstance().clearCurrentAccountEntity()
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackIndex: Int) {
            val callback = if (callbackIndex >= 0) DefaultInvokeCallback(callbackIndex, functionName, MHYCombo.ACCOUNT) else null
            when (functionName) {
                "login" -> LoginManager.getInstance().login(callback)
                "logout" -> {
                    logout()
                    callback?.callback(0, "success")
                }
                else -> callback?.callback(ComboInternal.NO_SUCH_METHOD, "no such method: $functionName")
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":${ComboInternal.NO_SUCH_METHOD},\"msg\":\"no such method: $functionName\"}"
    }

    /** The login screen: shown by opening it, closed with every login screen open. */
    private object AccountLoginUIEvent : AbstractComboUIEvent<IUILifecycle>() {
        override fun show() = LoginManager.getInstance().accountLogin(null)

        override fun close() = SdkActivity.finishAll(AccountLoginActivity::class.java)
    }
}
