package com.landaren.combo.plugin.ui

/**
 * One of the SDK's screens (or toasts) under its UI id: showUI and closeUI open and close it
 * through show and close, which the screen's event overrides; lifecyclePresenter handles its
 * buttons.
 */
abstract class AbstractComboUIEvent<T : IUILifecycle> {
    var lifecyclePresenter: T? = null

    fun showUI() {
        show()
    }

    fun closeUI() {
        close()
    }

    open fun show() {
    }

    open fun close() {
    }
}
