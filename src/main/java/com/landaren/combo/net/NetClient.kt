package com.landaren.combo.net

import com.landaren.combo.common.ComboNetClient

/** Requests to full URLs (such as a page's report links), on the SDK's client. */
class NetClient private constructor() {
    class Builder {
        fun build(): NetClient = NetClient()
    }

    fun url(url: String): ComboNetClient.ComboRequest = ComboNetClient.default().requestUrl(url)
}
