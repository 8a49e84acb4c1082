/*
 * ScrollView whose height is capped at the maxHeight given at construction. Shorter content is
 * shown whole, while taller content is clipped to the cap and scrolls.
 */
package com.landaren.combo.ugc

import android.content.Context
import android.view.View
import android.widget.ScrollView
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

// 总体高度层叠式高度控制的 ScrollView，当高度超过该高度的时候可以滚动，否则为完整显示内容
internal class MaxHeightScrollView(context: Context, private val maxHeight: Int): ScrollView(context) {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        m__m?.takeIf { it.isRedirect(0) }?.run {
            this.invocationDispatch(0, this@MaxHeightScrollView, widthMeasureSpec, heightMeasureSpec)
            return
        }
        var maxHeightMeasureSpec = heightMeasureSpec
        try {
            // Replaces the parent's height spec instead of combining with it, so even an exact
            // height is ignored. With a cap of 600, content of 400 measures 400 and content of 900
            // measures 600. On failure the parent's spec is kept.
            maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxHeight, View.MeasureSpec.AT_MOST)
        } catch (error: Throwable) {
            LogUtils.e("MaxHeightScrollView", error)
        }
        super.onMeasure(widthMeasureSpec, maxHeightMeasureSpec)
    }

}
