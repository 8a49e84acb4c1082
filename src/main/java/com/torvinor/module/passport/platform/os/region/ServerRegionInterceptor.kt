package com.torvinor.module.passport.platform.os.region

import com.landaren.combo.framework.ComboInternal
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the SDK's servers the passport's server region: every request of the combo net client
 * carries it in header [HEADER] while the region is enabled and set.
 */
class ServerRegionInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val region = ComboInternal.passportPlatformOSInternal()
            ?.takeIf { it.isServerRegionEnable() }?.getCurrentRegion()
            ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header(HEADER, region.value).build())
    }

    companion object {
        const val HEADER = "x-rpc-server_region"
    }
}
