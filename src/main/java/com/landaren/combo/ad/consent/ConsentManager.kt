package com.landaren.combo.ad.consent

import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.ad.consent.privacy.ConsentPrivacyActivity
import com.landaren.combo.ad.consent.privacy.ConsentPrivacyPresenter
import com.landaren.combo.ad.consent.privacy.ConsentPrivacyUIEvent
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.openapi.ComboApplication

/**
 * The player's consent to data use, asked on the privacy banner (UI event UI_PRIVACY) once per
 * consent level and player, and kept on the device. The game gets the choice as
 * {"consent_level", "choice"}: CHOICE_ALL, CHOICE_NECESSARY, or CHOICE_MANAGE (the player wants
 * to set it in detail; nothing is kept).
 */
object ConsentManager {
    const val UI_PRIVACY = "ConsentBanner.Privacy"
    const val CHOICE_ALL = "accept_all"
    const val CHOICE_NECESSARY = "accept_necessary"
    const val CHOICE_MANAGE = "manage_preferences"

    private var userId: String? = null

    /** The banner's presenter while the banner waits for the player's choice. */
    private var waiting: ConsentPrivacyPresenter? = null

    init {
        ReplaceableUIManager.register(UI_PRIVACY, ConsentPrivacyUIEvent())
    }

    fun onLogin(userId: String?) {
        this.userId = userId
    }

    fun onLogout() {
        userId = null
    }

    /** Answers at once with the choice kept for consentLevel, else shows the banner. */
    fun checkAndShowConsentBanner(consentLevel: String, callback: IInvokeCallback) {
        val choice = PreferenceTools.getString(ComboApplication.getContext(), key(consentLevel))
        if (choice != null) {
            callback.callbackSuccess("success", answer(consentLevel, choice))
            return
        }
        val presenter = ConsentPrivacyPresenter(consentLevel, callback)
        waiting = presenter
        show(presenter)
    }

    /** The game is back: a banner that still waits for a choice (closed with back) shows again. */
    fun onGameReconnection() {
        val presenter = waiting ?: return
        if (ComboApplication.getCurrentActivity() !is ConsentPrivacyActivity) {
            show(presenter)
        }
    }

    /** The player chose on presenter's banner: keeps an accept choice and answers the game. */
    fun onChoice(presenter: ConsentPrivacyPresenter, choice: String, callback: IInvokeCallback) {
        if (waiting === presenter) {
            waiting = null
        }
        if (choice != CHOICE_MANAGE) {
            PreferenceTools.saveString(ComboApplication.getContext(), key(presenter.consentLevel), choice)
        }
        callback.callbackSuccess("success", answer(presenter.consentLevel, choice))
    }

    @Suppress("UNCHECKED_CAST")
    private fun show(presenter: ConsentPrivacyPresenter) {
        val event = ReplaceableUIManager.getInterfaceEvent(UI_PRIVACY) as AbstractComboUIEvent<IUILifecycle>
        event.lifecyclePresenter = presenter
        event.showUI()
    }

    private fun key(consentLevel: String) = "consent_${consentLevel}_${userId ?: ""}"

    private fun answer(consentLevel: String, choice: String) = mapOf("consent_level" to consentLevel, "choice" to choice)
}
