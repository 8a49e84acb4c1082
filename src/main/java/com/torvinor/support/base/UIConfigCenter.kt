package com.torvinor.support.base

import android.graphics.Color

/** The colours of the SDK's screens, on their light panels and buttons. */
object UIConfigCenter {
    object Colors {
        val TITLE_TEXT = Color.rgb(34, 34, 34)
        val SUBTITLE_TEXT = Color.rgb(96, 96, 96)
        /** On the blue primary button. */
        val BTN_TEXT_PRIMARY = Color.WHITE
        /** On the light grey secondary button. */
        val BTN_TEXT_SECONDARY = Color.rgb(34, 34, 34)
        /** Links and text the player can press. */
        val TEXT_INTERACT = Color.rgb(30, 100, 200)
    }
}
