package com.landaren.combo.config

/** The product's switches ("prod" in the app's config), keyed by name. */
class ComboProdConfig internal constructor(val config: Map<String, Any?>) {

    interface IConfigReadyCallback {
        fun onConfigReady()
    }

    /** The switches are read with the app's config, so they are ready: the callback runs now. */
    fun registerConfigReadyCallback(callback: IConfigReadyCallback) {
        callback.onConfigReady()
    }
}
