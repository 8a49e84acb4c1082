/*
 * Sets up one window to draw over the game: a transparent background, the fullscreen flag,
 * short-edge cutout mode from API 28, and sticky immersive system UI flags. BaseUIEventActivity
 * calls it from onCreateSafe.
 */
package com.torvinor.support.base.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/** Lays an SDK window over the full-screen game: no system bars, into the display cutout. */
object WindowUtils {
    fun onWindowCreate(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= 28) {
            // The attributes are set back on the window so that the changed cutout mode takes
            // effect.
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        // Sticky: bars the player swipes in hide again by themselves.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
