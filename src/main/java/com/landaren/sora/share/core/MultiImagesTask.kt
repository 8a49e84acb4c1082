package com.landaren.sora.share.core

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MultiImagesTask<T>(
    private val transformer:(ImageEntity) -> T?,
    private val callback: (List<T>?) -> Unit,
) {

    fun execute(input: List<ImageEntity>) {

        val observableList = ArrayList<Observable<T>>(input.size).apply {
            input.forEach {
                // fromCallable defers the transform until subscription, so it runs on the io
                // scheduler.
                this.add( Observable.fromCallable { transformer.invoke(it) })
            }
        }

        // Any single failing or null transform fails the whole zip, so the callback gets null
        // instead of a partial list. A zip over no images completes without a value, so it
        // hands on an empty list.
        Observable.zip(observableList) {

            ArrayList<T?>(it.size).apply {
                it.forEach { result ->
                    this.add(result as T?)
                }
            }.toList() as List<T>
        }
            .defaultIfEmpty(emptyList())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                callback.invoke(result)
            },{
                callback.invoke(null)
            })
    }

}
