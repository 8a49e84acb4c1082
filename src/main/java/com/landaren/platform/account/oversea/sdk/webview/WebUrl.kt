package com.landaren.platform.account.oversea.sdk.webview

import android.net.Uri
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo

/** A page of the passport's web, under the SDK's base URL. */
abstract class WebUrl {
    abstract fun url(): String

    protected fun host(): String = ConfigCenter.currentConfig().baseUrl().trimEnd('/')

    /** The pages' path under the host. */
    protected fun uePath(): String = ""

    protected fun lang(): String = SDKInfo.callerInfo.language.orEmpty()

    /** "k=v&k=v" of the entries with a value, the values URL-encoded when encode is set. */
    protected fun Map<String, String?>.asUrlParams(encode: Boolean): String =
        filterValues { it != null }.entries.joinToString("&") { (k, v) -> "$k=${if (encode) Uri.encode(v) else v}" }
}
