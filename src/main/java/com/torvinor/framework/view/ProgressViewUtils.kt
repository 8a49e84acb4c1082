/*
 * Adds a centered ProgressBar to a window's decor view and removes it again. It keeps one bar per
 * window in a WeakHashMap, so a window nothing else holds can drop out of the map.
 */
package com.torvinor.framework.view

import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar
import java.util.WeakHashMap

/** A spinning progress bar over a window's content while a request runs; one per window. */
object ProgressViewUtils {
    private val bars = WeakHashMap<Window, ProgressBar>()

    fun show(window: Window?) {
        val decor = window?.decorView as? ViewGroup ?: return
        // A second show for the same window adds nothing, so a single hide removes the bar.
        if (bars.containsKey(window)) {
            return
        }
        val bar = ProgressBar(window.context)
        decor.addView(bar, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        bars[window] = bar
    }

    fun hide(window: Window?) {
        val bar = bars.remove(window ?: return) ?: return
        (bar.parent as? ViewGroup)?.removeView(bar)
    }

    fun clearWinProgressBar() {
        // The keys are copied first because hide removes entries from the map while the loop runs.
        for (window in bars.keys.toList()) {
            hide(window)
        }
    }
}
