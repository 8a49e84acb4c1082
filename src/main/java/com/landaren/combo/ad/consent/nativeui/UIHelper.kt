package com.landaren.combo.ad.consent.nativeui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.view.View
import com.landaRen.support.utils.Tools
import com.landaren.combo.info.SDKInfo
import com.torvinor.support.base.UIConfigCenter
import com.torvinor.support.base.getFontParentPath
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Sizes, links and font of the consent screens. Their sizes are design pixels of a landscape
 * screen DESIGN_LONG x DESIGN_SHORT, scaled to fit this screen.
 */
object UIHelper {
    private const val DESIGN_LONG = 812f
    private const val DESIGN_SHORT = 375f

    private fun scale(context: Context): Float {
        val metrics = context.resources.displayMetrics
        val long = max(metrics.widthPixels, metrics.heightPixels)
        val short = min(metrics.widthPixels, metrics.heightPixels)
        return min(long / DESIGN_LONG, short / DESIGN_SHORT)
    }

    fun getConsentDesignPx(context: Context, designPx: Int): Int = (designPx * scale(context)).roundToInt()

    fun getDesignTextSizePx(context: Context, designSize: Int): Float = designSize * scale(context)

    /** Makes keyWord, where text (the text of sb) shows it, a link in textSize that runs onClick. */
    fun hyperlink(
        context: Context,
        textSize: Int,
        text: String,
        keyWord: String,
        sb: SpannableStringBuilder,
        onClick: () -> Unit
    ) {
        val start = text.indexOf(keyWord)
        if (keyWord.isEmpty() || start < 0) {
            return
        }
        val end = start + keyWord.length
        sb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                ds.color = UIConfigCenter.Colors.TEXT_INTERACT
                ds.isUnderlineText = true
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(AbsoluteSizeSpan(getDesignTextSizePx(context, textSize).roundToInt()), start, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** The SDK's font for the game's language (<language>.ttf among the SDK's fonts), where it has one. */
    fun setFont(context: Context, view: View) {
        val font = File(getFontParentPath(context) + "${SDKInfo.callerInfo.language}.ttf")
        if (font.isFile) {
            Tools.applyFont(view, font.path, Tools.createTypeface(context, font.path))
        }
    }
}
