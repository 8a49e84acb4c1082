package com.landaren.combo.config

/** The product's switches ("prod" in the app's config), keyed by name. */
class ComboProdConfig internal constructor(val config: Map<String, Any?>) {

    interface IConfigReadyCallback {
        fun onConfigReady()
    }

    private val callbacks = java.util.concurrent.CopyOnWriteArrayList<IConfigReadyCallback>()

    /**
     * The switches are read with the app's config, so they are ready: the callback runs now, and
     * again at each change.
     */
    fun registerConfigReadyCallback(callback: IConfigReadyCallback) {
        callbacks.add(callback)
        callback.onConfigReady()
    }

    /** The config service changed the switches: each registered callback runs again. */
    fun onConfigChanged() = callbacks.forEach { it.onConfigReady() }
}
