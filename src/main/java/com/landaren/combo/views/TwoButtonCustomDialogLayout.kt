/*
 * Stacks a title, a text and a row of two buttons in a vertical layout, with no styling of its
 * own. Each button forwards its click to the matching listener method. All texts are shown exactly
 * as passed, not looked up by key.
 */
package com.landaren.combo.views

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** A dialog's content: a title, a text and a left and a right button. */
class TwoButtonCustomDialogLayout(
    context: Context,
    listener: OnClickListener,
    title: String,
    content: String,
    left: String,
    right: String,
) : LinearLayout(context) {
    interface OnClickListener {
        fun onLeftButtonClick()

        fun onRightButtonClick()
    }

    init {
        orientation = VERTICAL
        addView(TextView(context).apply { text = title })
        addView(TextView(context).apply { text = content })
        // The row keeps LinearLayout's default horizontal orientation, so the buttons appear in
        // the order they are added: left, then right.
        val buttons = LinearLayout(context)
        buttons.addView(Button(context).apply { text = left; setOnClickListener { listener.onLeftButtonClick() } })
        buttons.addView(Button(context).apply { text = right; setOnClickListener { listener.onRightButtonClick() } })
        addView(buttons)
    }
}
