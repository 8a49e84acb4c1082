package com.landaren.combo.dialog

import android.app.Activity
import android.app.Dialog
import com.landaren.combo.views.TwoButtonCustomDialogLayout

/** A dialog with a title, a text and two buttons. */
class TwoButtonCustomDialog(
    activity: Activity?,
    listener: TwoButtonCustomDialogLayout.OnClickListener,
    title: String,
    content: String,
    left: String,
    right: String,
) : Dialog(activity!!) {
    init {
        setContentView(TwoButtonCustomDialogLayout(context, listener, title, content, left, right))
    }
}
