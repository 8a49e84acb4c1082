package com.dalvivex.sdk.platform

import com.dalvivex.sdk.platform.module.pay.action.AbstractPayClient
import com.dalvivex.sdk.platform.module.pay.action.IGetProductInfoStrategy
import com.dalvivex.sdk.platform.module.pay.action.IGetProductListStrategy

/** The platform SDK's entry for payments and store products: runs the client or strategy it is given. */
class SdkProxy private constructor() {
    fun pay(client: AbstractPayClient) = client.pay()

    fun setProducts(strategy: IGetProductInfoStrategy) = strategy.getProductInfos()

    fun getProductList(strategy: IGetProductListStrategy) = strategy.getProductList()

    companion object {
        private val instance = SdkProxy()

        @JvmStatic
        fun getInstance(): SdkProxy = instance
    }
}
