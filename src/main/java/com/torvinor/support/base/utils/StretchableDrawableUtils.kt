package com.torvinor.support.base.utils

import android.content.Context
import android.graphics.drawable.Drawable
import com.landaRen.support.utils.DrawableUtils

/** Asset images made for controls of a given height, stretched to the control's width. */
object StretchableDrawableUtils {
    /** The asset image at assetPath scaled to heightPx high (its proportions kept), or null. */
    fun createNinePatch(context: Context, assetPath: String, heightPx: Int): Drawable? {
        val image = DrawableUtils.getNineDrawable(context, assetPath) ?: return null
        val height = maxOf(heightPx, 1)
        val width = maxOf(image.intrinsicWidth * height / maxOf(image.intrinsicHeight, 1), 1)
        return DrawableUtils.getDrawable(context, assetPath, width, height)
    }
}
