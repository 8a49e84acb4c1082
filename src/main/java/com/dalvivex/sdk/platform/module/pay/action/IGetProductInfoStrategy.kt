package com.dalvivex.sdk.platform.module.pay.action

/** How the details of the products set for sale are got from the store. */
interface IGetProductInfoStrategy {
    fun getProductInfos()
}
