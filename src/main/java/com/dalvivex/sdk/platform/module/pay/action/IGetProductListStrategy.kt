package com.dalvivex.sdk.platform.module.pay.action

/** How the prices of a list of products are got from the store. */
interface IGetProductListStrategy {
    fun getProductList()
}
