/*
 * Shows the refusal tip above an exit and a re-read button, using the same box and button row as
 * the agreement dialog so both look alike. Exit is the grey secondary button on the left and
 * re-read the main one on the right. onCloseFromOuter is never called from here.
 */
package com.landaren.combo.ugc

import android.content.Context
import android.widget.FrameLayout
import com.landaren.combo.language.MultiLangManager
import com.torvinor.support.base.Text

/** The question after a refusal: what refusing means, then exit or read the agreement again. */
internal class UgcReconfirmDialogLayout(context: Context, listener: OnButtonClickListener) : FrameLayout(context) {

    interface OnButtonClickListener {
        fun onExitClick()

        fun onReReadClick()

        fun onCloseFromOuter()
    }

    init {
        addView(ugcDialogBox(context,
            ugcText(context, MultiLangManager.getString(UgcMultiLanguage.UGC_BBS_AGREEMENT_REFUSE_TIP), Text.SIZE_16),
            ugcButtons(context,
                LeftIconButton(context), UgcMultiLanguage.EXIT, { listener.onExitClick() },
                LeftIconMainStyleButton(context), UgcMultiLanguage.RE_READ, { listener.onReReadClick() })))
    }
}
