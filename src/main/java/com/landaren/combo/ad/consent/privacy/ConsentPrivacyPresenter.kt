/*
 * Receives the banner's button and link clicks. The three choice handlers close the banner through
 * the event they are given, when there is one, and then pass the choice to ConsentManager.
 * ConsentManager stores the choice and answers the game through the callback held here.
 * ConsentManager also compares against this presenter object to know whether this banner is still
 * the one waiting.
 */
package com.landaren.combo.ad.consent.privacy

import android.content.Intent
import android.net.Uri
import com.landaren.combo.ad.consent.ConsentManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.torvinor.openapi.ComboApplication

/** The privacy banner's buttons: each closes the banner and answers the game with the choice. */
class ConsentPrivacyPresenter(val consentLevel: String, private val callback: IInvokeCallback) : IUILifecycle {

    fun onAcceptAllClicked(event: AbstractComboUIEvent<out IUILifecycle>?) = choose(event, ConsentManager.CHOICE_ALL)

    fun onAcceptNecessaryClicked(event: AbstractComboUIEvent<out IUILifecycle>?) =
        choose(event, ConsentManager.CHOICE_NECESSARY)

    fun onManagePreferencesClicked(event: AbstractComboUIEvent<out IUILifecycle>?) =
        choose(event, ConsentManager.CHOICE_MANAGE)

    /** Opens the privacy policy (url id PRIVACY_POLICY) in the browser; the banner stays. */
    fun onPrivacyLinkClicked() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ConfigCenter.currentConfig().url(PRIVACY_POLICY)))
        val from = ComboApplication.getCurrentActivity()
        // Without a current activity, the application context starts the browser, and starting an
        // activity from outside an activity needs FLAG_ACTIVITY_NEW_TASK.
        if (from == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        (from ?: ComboApplication.getContext()).startActivity(intent)
    }

    private fun choose(event: AbstractComboUIEvent<out IUILifecycle>?, choice: String) {
        // A null event skips closing, but the choice is still recorded and answered.
        event?.closeUI()
        ConsentManager.onChoice(this, choice, callback)
    }

    companion object {
        const val PRIVACY_POLICY = "privacyPolicy"
    }
}
