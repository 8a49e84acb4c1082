/*
 * Shows a spinner beside a text that setLoadingText can change while the dialog is shown.
 */
package com.landaren.combo.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A loading dialog: a spinner and a text. */
class ProgressDialog(activity: Activity) : Dialog(activity) {
    private val text = TextView(context)

    init {
        val layout = LinearLayout(context)
        layout.addView(ProgressBar(context))
        layout.addView(text)
        setContentView(layout)
        // The back key cannot cancel it, so the code that shows it must call dismiss.
        setCancelable(false)
    }

    fun setLoadingText(loadingText: String) {
        text.text = loadingText
    }
}
