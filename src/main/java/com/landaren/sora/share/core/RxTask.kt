/*
 * Runs doInBackground on the io scheduler and passes its result to doInMainThread on the Android
 * main thread through a Maybe.
 */
package com.landaren.sora.share.core

import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal abstract class RxTask<T, R> {

    abstract fun doInBackground(input: T): R
    abstract fun doInMainThread(result: R)
    open fun onError(error: Throwable) {
        // By default an error hands null to doInMainThread, so implementations must accept a null
        // result.
        doInMainThread(null as R)
    }

    fun execute(input: T) {
        Maybe.fromCallable {
            doInBackground(input)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                doInMainThread(it)
            }, {
                onError(it)
            }, {
                // Reached when doInBackground returns null, because fromCallable then completes
                // empty.
                doInMainThread(null as R)
            })
    }

}
