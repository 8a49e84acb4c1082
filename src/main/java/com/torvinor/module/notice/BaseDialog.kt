/*
 * Gives notice dialogs a full-screen window. prepareWindow drops the title, lets WindowUtils set
 * up the window, then stretches it to match its parent. hideSystemUI hides the status and
 * navigation bars in sticky immersive mode.
 */
package com.torvinor.module.notice

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.torvinor.support.base.utils.WindowUtils

/** A full-screen dialog over the game's activity, without title or system bars. */
open class BaseDialog(val activity: Activity) : Dialog(activity) {

    /** Call before setContentView. */
    fun prepareWindow() {
        // Android requires window features to be requested before content is added, hence the rule
        // to call this before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.let {
            WindowUtils.onWindowCreate(it)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    @Suppress("DEPRECATION")
    fun hideSystemUI() {
        // In sticky immersive mode, bars that a swipe brings back hide again by themselves. The
        // layout flags keep the content from shifting when they appear.
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
