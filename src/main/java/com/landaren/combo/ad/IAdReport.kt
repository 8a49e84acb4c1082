package com.landaren.combo.ad

import android.content.Context
import android.os.Bundle
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IGameLifecycle

/**
 * An analytics backend: the events and user facts it reports, the collection switch, the
 * player's login, and the consent banner.
 */
interface IAdReport : IComboModuleInterfaceRoot, IGameLifecycle {
    fun initAnalysis(applicationContext: Context)

    fun onLogin(userId: String?)

    fun onLogout()

    fun logEvent(eventName: String, params: Bundle?)

    /** null clears them. */
    fun setDefaultEventParameters(params: Bundle?)

    fun setUserProperty(name: String, value: String)

    fun setUserId(userId: String)

    fun setCollectionEnable(isEnable: Boolean)

    /** Blocks up to timeOutSecond seconds; null where there is none. */
    fun getFirebaseAppInstanceId(timeOutSecond: Long): String?

    fun refreshBlacklistConfig(isEnable: Boolean, version: Int)

    /** Asks the player's consent at consentLevel unless they gave it; callback gets the choice. */
    fun checkAndShowConsentBanner(consentLevel: String, callback: IInvokeCallback)
}
