/*
 * Builds the UGC agreement dialog in code, together with the helpers that the reconfirm dialog
 * also uses. ugcDialogBox stacks views in a 360 dp white rounded panel centred on a
 * half-transparent black frame. ugcButtons lays out two equal-width buttons with icons. Every text
 * comes from MultiLangManager by key, so the language at construction time decides what is shown.
 */
package com.landaren.combo.ugc

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.support.utils.DrawableUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.language.MultiLangManager
import com.torvinor.support.base.Icon
import com.torvinor.support.base.Text

/**
 * The agreement: its title, the text (scrolls when taller than half the screen) naming the
 * agreements of the region's community, and the refuse and accept buttons.
 */
internal class UgcAgreementDialogLayout(context: Context, listener: OnButtonClickListener) : FrameLayout(context) {

    /**
     * Only onRejectClick and onAcceptClick are wired up in this layout, one to each button.
     */
    interface OnButtonClickListener {
        fun onAcceptClick()

        fun onRejectClick()

        fun onCloseFromOuter()
    }

    init {
        val title = ugcText(context, MultiLangManager.getString(UgcMultiLanguage.UGC_BBS_AGREEMENT_TITLE), Text.SIZE_24)
        title.setTypeface(null, Typeface.BOLD)
        title.gravity = Gravity.CENTER
        // Caps the text's height at half the screen in pixels, e.g. 1080 px on a 2160 px screen,
        // so the buttons below keep their room.
        val scroll = MaxHeightScrollView(context, resources.displayMetrics.heightPixels / 2)
        scroll.addView(ugcText(context, content(), Text.SIZE_16))
        // Refuse becomes the grey secondary button on the left and accept the main one on the
        // right.
        addView(ugcDialogBox(context, title, scroll, ugcButtons(context,
            LeftIconButton(context), UgcMultiLanguage.REFUSE, { listener.onRejectClick() },
            LeftIconMainStyleButton(context), UgcMultiLanguage.ACCEPT, { listener.onAcceptClick() })))
    }

    /** Overseas: the community's user agreement; else the user agreement, the privacy policy and a bold rule. */
    private fun content(): CharSequence {
        // Overseas text fills one placeholder with the user agreement's name. The other text fills
        // two placeholders: the user agreement first, then the privacy policy.
        if (ConfigCenter.currentConfig().isOversea) {
            return MultiLangManager.getString(UgcMultiLanguage.UGC_BBS_AGREEMENT_CONTENT_HYL)
                .format(MultiLangManager.getString(UgcMultiLanguage.UGC_BBS_AGREEMENT_UA_HYL))
        }
        val text = SpannableStringBuilder(MultiLangManager.getString(UgcMultiLanguage.UGC_BBS_AGREEMENT_CONTENT_MYS)
            .format(MultiLangManager.getString(UgcMultiLanguage.UGC_BBS_AGREEMENT_UA_MYS),
                MultiLangManager.getString(UgcMultiLanguage.UGC_BBS_AGREEMENT_PRIVACY_MYS)))
        // append returns the builder, so start is the length after the newline, which is the first
        // index of the bold rule.
        val start = text.append('\n').length
        text.append(MultiLangManager.getString(UgcMultiLanguage.UGC_BBS_AGREEMENT_CONTENT_MYS_BOLD))
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge from turning bold. The span
        // covers exactly the appended rule.
        text.setSpan(StyleSpan(Typeface.BOLD), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}

/**
 * Converts dp to pixels and truncates: 12 dp at density 2.75 gives 33.
 */
private fun dp(context: Context, value: Int) = (value * context.resources.displayMetrics.density).toInt()

/**
 * Each call makes a new drawable, so no two views or states share one mutable background.
 */
private fun rounded(context: Context, color: Int) = GradientDrawable().apply {
    setColor(color)
    cornerRadius = dp(context, 12).toFloat()
}

/** Dark text of size (design px) on the dialogs' white box. */
internal fun ugcText(context: Context, text: CharSequence, size: Int) = TextView(context).apply {
    this.text = text
    setTextColor(Color.rgb(51, 51, 51))
    // The size is applied in dip units, so it scales with the screen density.
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
}

/** The white box, centred on the dimmed game, holding views one below the other. */
internal fun ugcDialogBox(context: Context, vararg views: View): View {
    val box = LinearLayout(context)
    box.orientation = LinearLayout.VERTICAL
    box.background = rounded(context, Color.WHITE)
    val padding = dp(context, 20)
    box.setPadding(padding, padding, padding, padding)
    for (view in views) {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The identity check against the last view gives each view except the last a 16 dp gap
        // below it.
        params.bottomMargin = if (view === views.last()) 0 else dp(context, 16)
        box.addView(view, params)
    }
    val frame = FrameLayout(context)
    frame.setBackgroundColor(Color.argb(128, 0, 0, 0))
    // Fixed 360 dp width, with the height wrapping the content. The frame's tint dims the area it
    // covers around the box.
    frame.addView(box, FrameLayout.LayoutParams(dp(context, 360), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    return frame
}

/**
 * The two buttons side by side: the secondary one (grey, the cancel key's icon) on the left, the
 * main one (the confirm key's icon) on the right; texts are language keys.
 */
internal fun ugcButtons(context: Context, secondary: Button, secondaryKey: String, onSecondary: () -> Unit,
                        main: Button, mainKey: String, onMain: () -> Unit): View {
    // Only the secondary button gets this grey style; the main button keeps whatever look its own
    // class gives it.
    secondary.setTextColor(Color.rgb(51, 51, 51))
    secondary.background = StateListDrawable().apply {
        // The pressed state must come first: StateListDrawable uses the first matching set, and
        // the empty set matches every state.
        addState(intArrayOf(android.R.attr.state_pressed), rounded(context, Color.rgb(190, 190, 190)))
        addState(intArrayOf(), rounded(context, Color.rgb(225, 225, 225)))
    }
    val row = LinearLayout(context)
    fun add(button: Button, key: String, icon: String, onClick: () -> Unit) {
        button.text = MultiLangManager.getString(key)
        val size = dp(context, 16)
        button.setCompoundDrawablesWithIntrinsicBounds(
            DrawableUtils.getDrawable(context, Icon.getIcon(icon), size, size), null, null, null)
        button.compoundDrawablePadding = dp(context, 8)
        button.setOnClickListener { onClick() }
        // Width 0 with weight 1 splits the row equally between the two buttons, each 44 dp high.
        val params = LinearLayout.LayoutParams(0, dp(context, 44), 1f)
        // childCount is read before the button is added, so the first button gets no start margin
        // and the second gets a 12 dp gap.
        params.marginStart = if (row.childCount == 0) 0 else dp(context, 12)
        row.addView(button, params)
    }
    add(secondary, secondaryKey, "ugc_key_cancel.png", onSecondary)
    add(main, mainKey, "ugc_key_confirm.png", onMain)
    return row
}
