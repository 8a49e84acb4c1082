package com.torvinor.support.base.view

import android.content.Context
import android.widget.TextView

/** A text of the SDK's screens that wraps onto more lines at word ends, as TextView does. */
open class WordWrapTextView(context: Context) : TextView(context)
