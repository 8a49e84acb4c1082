package com.landaren.combo.net.rxadapter

import com.landaren.combo.common.BaseResponse
import com.landaren.combo.common.ComboNetClient
import rx.Observable

/** Runs a ComboCall as an rx Observable: the whole reply, or the error (HttpException for an HTTP status). */
object RxJavaObservableAdapter {
    @JvmStatic
    fun <T> adaptWithBaseResponse(call: ComboNetClient.ComboCall<T>): Observable<BaseResponse<T>> =
        Observable.fromCallable { call.execute() }
}
