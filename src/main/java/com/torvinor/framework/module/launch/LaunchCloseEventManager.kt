package com.torvinor.framework.module.launch

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The close event of the launch module (the game closes, or the gamepad that drives the SDK's
 * windows is gone): every window that subscribed closes itself.
 */
object LaunchCloseEventManager {
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    fun subscribeCloseEvent(listener: () -> Unit) {
        listeners.addIfAbsent(listener)
    }

    fun unsubscribeCloseEvent(listener: () -> Unit) {
        listeners.remove(listener)
    }

    /** Tells every subscriber, in the order they subscribed. */
    fun notifyCloseEvent() {
        listeners.forEach { it() }
    }
}
