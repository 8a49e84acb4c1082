/*
 * Opens and closes ConsentPrivacyActivity for the UI event framework. show starts it from the
 * current activity or, when there is none, from the application context with NEW_TASK.
 */
package com.landaren.combo.ad.consent.privacy

import android.content.Intent
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.torvinor.openapi.ComboApplication

/** The privacy banner as a screen over the game: ConsentPrivacyActivity. */
class ConsentPrivacyUIEvent : AbstractComboUIEvent<ConsentPrivacyPresenter>() {
    override fun show() {
        val from = ComboApplication.getCurrentActivity()
        val intent = Intent(ComboApplication.getContext(), ConsentPrivacyActivity::class.java)
        if (from == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        (from ?: ComboApplication.getContext()).startActivity(intent)
    }

    /**
     * Finishes only when the banner is the foreground activity; otherwise nothing is closed.
     */
    override fun close() {
        (ComboApplication.getCurrentActivity() as? ConsentPrivacyActivity)?.finish()
    }
}
