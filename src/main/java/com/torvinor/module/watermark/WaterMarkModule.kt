package com.torvinor.module.watermark

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.torvinor.support.constants.ComboConfigKeys

/** The watermark module as other modules reach it (ComboInternal.waterMarkModuleInternal()). */
interface IWaterMarkModuleInternal {
    fun coverWaterMark(window: Window)

    fun removeWaterMark(window: Window)
}

/**
 * The player's mark over the SDK's web windows, where the product switch
 * WATER_MARK_ENABLE_WEB_NOTICE is on: the role id, faint, across the window, so that a
 * screenshot tells whose it is.
 */
object WaterMarkModule : IWaterMarkModuleInternal {
    const val NAME = "watermark"
    private const val TAG = "combo_water_mark"

    override fun coverWaterMark(window: Window) {
        if (ConfigCenter.prodConfig().config[ComboConfigKeys.WATER_MARK_ENABLE_WEB_NOTICE]?.toString() != "true") return
        val decor = window.decorView as? ViewGroup ?: return
        val uid = ComboInternal.accountChannelInternal().roleId
        if (uid.isNullOrEmpty() || decor.findViewWithTag<View>(TAG) != null) return
        val mark = TextView(window.context)
        mark.text = "UID $uid"
        mark.setTextColor(0x33000000)
        mark.gravity = Gravity.CENTER
        mark.tag = TAG
        decor.addView(mark, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun removeWaterMark(window: Window) {
        val decor = window.decorView as? ViewGroup ?: return
        decor.findViewWithTag<View>(TAG)?.let { decor.removeView(it) }
    }
}
