/*
 * Builds a plain vertical layout in code: the icon serves as the close control and the button runs
 * onButton. Neither action dismisses the dialog by itself; the handlers must do that, and onClose
 * receives this dialog and 0.
 */
package com.landaren.combo.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** A dialog with a close icon (iconPath, an asset), a title, a text and one button. */
class OneButtonDialog(
    activity: Activity?,
    onButton: () -> Unit,
    onClose: (Dialog, Int) -> Unit,
    title: String,
    iconPath: String,
    content: String,
    button: String,
) : Dialog(activity!!) {
    /**
     * activity must not be null, because the constructor's activity!! throws before this block
     * runs.
     */
    init {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(ImageView(context).apply {
            // An asset that is missing or unreadable leaves the icon empty instead of throwing.
            setImageDrawable(runCatching { context.assets.open(iconPath).use { Drawable.createFromStream(it, null) } }.getOrNull())
            setOnClickListener { onClose(this@OneButtonDialog, 0) }
        })
        layout.addView(TextView(context).apply { text = title })
        layout.addView(TextView(context).apply { text = content })
        layout.addView(Button(context).apply { text = button; setOnClickListener { onButton() } })
        setContentView(layout)
    }
}
