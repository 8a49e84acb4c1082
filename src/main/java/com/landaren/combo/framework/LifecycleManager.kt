package com.landaren.combo.framework

import java.util.Observable
import java.util.Observer

/** Tells its observers what happens to the game's activity (an ActivityStatus each time). */
object LifecycleManager : Observable() {
    fun registerActivityObserver(observer: Observer) = addObserver(observer)

    fun unregisterActivityObserver(observer: Observer) = deleteObserver(observer)

    fun onActivityStatus(status: ActivityStatus) {
        setChanged()
        notifyObservers(status)
    }
}
