package com.dalvivex.sdk.platform.common.http

import com.landaRen.support.http.APIException
import com.landaRen.support.utils.ToastUtils
import com.landaren.combo.common.BaseResponse
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.openapi.ComboApplication
import okhttp3.Headers
import rx.Subscriber

/**
 * A payment request's subscriber: a progress bar shows over the current activity while it runs;
 * the reply and its headers go to call0 (where the age check runs), an error is shown as a toast.
 */
abstract class AgeGatePaymentProgressSubscribe<T> : Subscriber<Pair<BaseResponse<T>, Headers>>() {
    private val window = ComboApplication.getCurrentActivity()?.window

    abstract fun call0(t: BaseResponse<T>, headers: Headers)

    override fun onStart() {
        ProgressViewUtils.show(window)
    }

    override fun onNext(reply: Pair<BaseResponse<T>, Headers>) {
        dismissDialog()
        call0(reply.first, reply.second)
    }

    override fun onError(t: Throwable) {
        dismissDialog()
        showToast(if (t is APIException) t.describle else t.message)
    }

    override fun onCompleted() {
        dismissDialog()
    }

    open fun showToast(msg: String?) {
        ToastUtils.show(msg)
    }

    fun dismissDialog() {
        ProgressViewUtils.hide(window)
    }
}
