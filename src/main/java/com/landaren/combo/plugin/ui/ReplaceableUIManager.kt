package com.landaren.combo.plugin.ui

import com.landaRen.support.utils.ToastUtils

/**
 * The registry of the SDK's screens by UI id ("Login.OverseaAccountLogin"), so that a module
 * opens a screen by its id and the screen's event can be replaced. An id that no event was
 * registered for gets an event that shows nothing.
 */
object ReplaceableUIManager {
    private val events = HashMap<String, AbstractComboUIEvent<out IUILifecycle>>()

    fun register(id: String, event: AbstractComboUIEvent<out IUILifecycle>) {
        events[id] = event
    }

    fun getInterfaceEvent(id: String): AbstractComboUIEvent<out IUILifecycle> =
        events[id] ?: object : AbstractComboUIEvent<IUILifecycle>() {}

    /** A toast; type ("negative", …) names its look. */
    fun showToast(msg: String, type: String = "") {
        ToastUtils.show(msg)
    }
}
