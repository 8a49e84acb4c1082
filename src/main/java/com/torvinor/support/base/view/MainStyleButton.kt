/*
 * Builds a plain Button whose background depends on its state, with the pressed state checked
 * before the fallback.
 */
package com.torvinor.support.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.widget.Button

/** The SDK's main button: white text on a rounded blue face that darkens while pressed. */
open class MainStyleButton(context: Context) : Button(context) {
    init {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        // Order counts: a StateListDrawable uses the first state set that matches, and the empty
        // set matches every state, so it has to come last.
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), face(Color.rgb(30, 90, 170)))
            addState(intArrayOf(), face(Color.rgb(50, 130, 230)))
        }
    }

    private fun face(color: Int) = GradientDrawable().apply {
        setColor(color)
        // 12 dp in pixels, for example 36 px at density 3.
        cornerRadius = 12 * resources.displayMetrics.density
    }
}
