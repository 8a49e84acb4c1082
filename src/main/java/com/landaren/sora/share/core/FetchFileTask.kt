/*
 * RxTask that resolves an ImageEntity to a file URL string in the background, then hands it to
 * callback on the main thread; errors go to errorCallback when one is given.
 */
package com.landaren.sora.share.core

import android.content.Context

class FetchFileTask constructor(
    private val context: Context,
    private val pkgList: List<String>,
    private val fileLimit: Long = Long.MAX_VALUE,
    private val jpegOnly: Boolean = false,
    private val useFileProvider: Boolean = true,
    private val errorCallback: ((Throwable) -> Unit)? = null,
    private val callback: (String?) -> Unit,
) : RxTask<ImageEntity, String>() {

    override fun doInBackground(input: ImageEntity?): String? {
        // A null input yields a null result without calling getFileUrl.
        return input?.getFileUrl(context, useFileProvider, pkgList, fileLimit, jpegOnly)
    }

    override fun doInMainThread(result: String?) {
        callback.invoke(result)
    }

    override fun onError(error: Throwable) {
        if (errorCallback != null) errorCallback.invoke(error) else super.onError(error)
    }

}
