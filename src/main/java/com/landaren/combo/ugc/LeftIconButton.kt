/*
 * Button that centres its left drawable and its text as one block. Before each draw it measures
 * the pair and sets equal left and right padding, unless the hot-fix director takes over the draw.
 */
package com.landaren.combo.ugc

import android.content.Context
import android.graphics.Canvas
import androidx.appcompat.widget.AppCompatButton
import com.landaren.hotfix.runtime.patch.RuntimeDirector

// 左侧带图标的按钮
internal class LeftIconButton(context: Context): AppCompatButton(context) {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    init {
        // Shows the text in the case it was set, rather than upper-cased.
        isAllCaps = false
    }

    override fun onDraw(canvas: Canvas) {
        m__m?.takeIf { it.isRedirect(0) }?.run {
            this.invocationDispatch(0, this@LeftIconButton, canvas)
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
                // With width 300, text 100, icon 24 and gap 8, the body is 132 and each side gets
                // 84. A body wider than the view clamps to 0. Top and bottom padding are always
                // reset to 0.
                val padding = Math.max(0, ((width - bodyWidth) / 2).toInt())
                setPadding(padding, 0, padding, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDraw(canvas)
    }

}
