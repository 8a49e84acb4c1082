package com.dalvivex.sdk.platform.common.mvp

import rx.subscriptions.CompositeSubscription

/** A screen's presenter over its model; its requests are held until onDestroy. */
open class BaseInterfacePresenter<V>(@JvmField val mModel: V) {
    val compositeSubscription = CompositeSubscription()

    open fun onCreate() {
    }

    open fun onDestroy() {
        compositeSubscription.clear()
    }
}
