/*
 * Shows the UGC agreement layout as a dialog and passes its accept, reject and outside-close
 * callbacks to the listener given at construction. A companion slot holds at most one such dialog:
 * show dismisses whatever it holds before taking it, and dismiss empties it if it still points
 * here. Showing also subscribes a close-event listener that dismiss removes again. Each overridden
 * method first hands the call to the hot-fix director when that director reports a redirect for
 * the method's index.
 */
package com.landaren.combo.ugc

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import com.torvinor.framework.module.launch.LaunchCloseEventManager
import com.torvinor.support.base.utils.WindowUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class UgcAgreementDialog(context: Context, private val listener: UgcAgreementDialogLayout.OnButtonClickListener): AlertDialog(
    context
) {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Tracks one agreement dialog across all instances. getCurrentDialogWindow reads it, and
         * both dismiss paths clear it.
         */
        private var currentDialog: UgcAgreementDialog? = null

        fun dismissCurrentDialog() {
            if (currentDialog?.isShowing == true) {
                currentDialog?.dismiss()
            }
            // Cleared even when the held dialog was not showing, so a hidden one is not kept.
            currentDialog = null
        }

        fun getCurrentDialogWindow(): Window? {
            return currentDialog?.window
        }
    }

    /**
     * Reports an outside close only while this dialog is visible, so a close event arriving after
     * hiding is ignored.
     */
    private val ugcCloseEventListener: () -> Unit = {
        if (this.isShowing) {
            this.listener.onCloseFromOuter()
        }
    }

    private val mLayout = UgcAgreementDialogLayout(
        context,
        object : UgcAgreementDialogLayout.OnButtonClickListener {
            override fun onAcceptClick() {
                listener.onAcceptClick()
            }

            override fun onRejectClick() {
                listener.onRejectClick()
            }

            override fun onCloseFromOuter() {
                listener.onCloseFromOuter()
            }
        },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        m__m?.takeIf { it.isRedirect(0) }?.run {
            this.invocationDispatch(0, this@UgcAgreementDialog, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(mLayout)
        WindowUtils.onWindowCreate(window!!)
        // Back presses do not cancel the dialog, because onBackPressed is overridden to report a
        // reject instead. Touches outside the dialog do nothing.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        mLayout.isFocusable = true
        mLayout.isFocusableInTouchMode = true
        // The layout takes focus so that key events reach it first.
        mLayout.requestFocus()
    }

    override fun show() {
        m__m?.takeIf { it.isRedirect(1) }?.run {
            this.invocationDispatch(1, this@UgcAgreementDialog, ArrayHelper.EMPTY)
            return
        }
        // Calling show on the dialog already held first dismisses it, unsubscribing its listener,
        // and then shows it again.
        dismissCurrentDialog()
        currentDialog = this
        LaunchCloseEventManager.subscribeCloseEvent(ugcCloseEventListener)
        super.show()
    }

    override fun dismiss() {
        m__m?.takeIf { it.isRedirect(2) }?.run {
            this.invocationDispatch(2, this@UgcAgreementDialog, ArrayHelper.EMPTY)
            return
        }
        // Unsubscribe before super.dismiss so the listener is removed even when dismiss throws.
        // That exception is only printed, and the slot is cleared if this dialog holds it.
        com.torvinor.framework.module.launch.LaunchCloseEventManager.unsubscribeCloseEvent(
            ugcCloseEventListener
        )
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (currentDialog === this) {
            currentDialog = null
        }
    }

    override fun onBackPressed() {
        m__m?.takeIf { it.isRedirect(3) }?.run {
            this.invocationDispatch(3, this@UgcAgreementDialog, ArrayHelper.EMPTY)
            return
        }
        listener.onRejectClick()
    }

}
