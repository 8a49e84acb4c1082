/*
 * Main-style button that keeps its left drawable and text centred together. It recomputes the side
 * padding from their measured widths on every draw, falling back to the plain draw if measuring
 * fails.
 */
package com.landaren.combo.ugc

import android.content.Context
import android.graphics.Canvas
import com.torvinor.support.base.view.MainStyleButton
import com.landaren.hotfix.runtime.patch.RuntimeDirector

// 左侧带图标的主样式按钮
internal class LeftIconMainStyleButton(context: Context): MainStyleButton(context) {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    init {
        isAllCaps = false
    }

    override fun onDraw(canvas: Canvas) {
        // When the director reports a redirect for index 0, the draw is handed to it, and neither
        // the padding step nor super.onDraw runs.
        m__m?.takeIf { it.isRedirect(0) }?.run {
            this.invocationDispatch(0, this@LeftIconMainStyleButton, canvas)
            return
        }
        // 如果存在 DrawableLeft，则居中中间对齐
        try {
            val drawables = compoundDrawables
            val drawableLeft = drawables[0]
            if (drawableLeft != null) {
                val textWidth = paint.measureText(text.toString())
                val drawableWidth = drawableLeft.intrinsicWidth
                val drawablePadding = compoundDrawablePadding
                val bodyWidth = textWidth + drawableWidth + drawablePadding
                // A view 200 wide holding text 120, icon 48 and gap 12 gets padding 10 on each
                // side. A negative result becomes 0.
                val padding = Math.max(0, ((width - bodyWidth) / 2).toInt())
                setPadding(padding, 0, padding, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDraw(canvas)
    }

}
