/*
 * Shows the second-confirmation layout for the UGC agreement as a dialog, passing its exit,
 * re-read and outside-close callbacks to the listener given at construction. The companion keeps
 * its own single slot, separate from the agreement dialog's slot, and each show replaces whatever
 * dialog it holds. The close-event listener is subscribed when the dialog is shown and removed
 * when it is dismissed. The hot-fix director can take over any overridden method before its body
 * runs.
 */
package com.landaren.combo.ugc

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import com.torvinor.framework.module.launch.LaunchCloseEventManager
import com.torvinor.support.base.utils.WindowUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * ugc 协议二次确认弹窗
 */
internal class UgcReconfirmDialog(
    context: Context,
    private val listener: UgcReconfirmDialogLayout.OnButtonClickListener
) :
    AlertDialog(context) {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * At most one reconfirm dialog is tracked. It is set in show and cleared by dismiss or
         * dismissCurrentDialog.
         */
        private var currentDialog: UgcReconfirmDialog? = null

        fun dismissCurrentDialog() {
            if (currentDialog?.isShowing == true) {
                currentDialog?.dismiss()
            }
            // Set to null unconditionally, since the dismiss call above clears it only when a
            // dialog was showing.
            currentDialog = null
        }
    }

    /**
     * Forwards an outside close only while the dialog is visible.
     */
    private val ugcCloseEventListener: () -> Unit = {
        if (this.isShowing) {
            this.listener.onCloseFromOuter()
        }
    }

    private val mLayout = UgcReconfirmDialogLayout(
        context,
        object : UgcReconfirmDialogLayout.OnButtonClickListener {
            override fun onExitClick() {
                listener.onExitClick()
            }

            override fun onReReadClick() {
                listener.onReReadClick()
            }

            override fun onCloseFromOuter() {
                listener.onCloseFromOuter()
            }
        },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        m__m?.takeIf { it.isRedirect(0) }?.run {
            this.invocationDispatch(0, this@UgcReconfirmDialog, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(mLayout)
        WindowUtils.onWindowCreate(window!!)
        setCancelable(true)
        // Cancelable is true, but back is rerouted to re-read by onBackPressed, and outside
        // touches are ignored.
        setCanceledOnTouchOutside(false)
        mLayout.isFocusable = true
        mLayout.isFocusableInTouchMode = true
        // The layout gets focus so that key events go to it.
        mLayout.requestFocus()
    }

    override fun show() {
        m__m?.takeIf { it.isRedirect(1) }?.run {
            this.invocationDispatch(1, this@UgcReconfirmDialog, ArrayHelper.EMPTY)
            return
        }
        // A previously shown reconfirm dialog is closed before this one takes the slot.
        dismissCurrentDialog()
        currentDialog = this
        LaunchCloseEventManager.subscribeCloseEvent(ugcCloseEventListener)
        super.show()
    }

    override fun dismiss() {
        m__m?.takeIf { it.isRedirect(2) }?.run {
            this.invocationDispatch(2, this@UgcReconfirmDialog, ArrayHelper.EMPTY)
            return
        }
        // Unsubscribing first keeps the listener from outliving the dialog even if super.dismiss
        // throws. That error is only printed, and the slot is cleared if this dialog holds it.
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
            this.invocationDispatch(3, this@UgcReconfirmDialog, ArrayHelper.EMPTY)
            return
        }
        // Back counts as choosing to re-read the agreement rather than as exiting.
        listener.onReReadClick()
    }
}
