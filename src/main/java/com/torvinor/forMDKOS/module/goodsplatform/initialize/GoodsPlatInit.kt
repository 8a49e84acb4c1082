/*
 * Fetches the goods list from the goods platform's CDN file, using default request params and a
 * new report object, and reduces it to goods ids for an InitAllGoodsCallback. Failures pass on
 * with their code and text unchanged.
 */
package com.torvinor.forMDKOS.module.goodsplatform.initialize

import com.dalvivex.sdk.platform.callback.GetGoodsListCallback
import com.dalvivex.sdk.platform.callback.InitAllGoodsCallback
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.entity.GoodsPlatProductEntity
import com.dalvivex.sdk.platform.entity.GoodsPlatProductParam
import com.google.gson.JsonObject
import com.torvinor.forMDKOS.module.goodsplatform.utils.GoodsPlatCDNUtils

/** Loads the ids of all goods on sale from the CDN's goods file. */
object GoodsPlatInit {
    /**
     * A null callback still starts the fetch; its result is then dropped.
     */
    fun initGoodsListFromCDN(callback: InitAllGoodsCallback?) {
        GoodsPlatCDNUtils.fetchGoodsListFromCDN(
            GoodsPlatProductParam(),
            KibanaDataReportUtils.create(),
            object : GetGoodsListCallback {
                override fun onSuccess(successType: Int, goodsList: List<GoodsPlatProductEntity>, rawData: JsonObject?) {
                    // Entries whose goodsId is null are left out, so the id list can be shorter
                    // than goodsList. An empty list still counts as success.
                    callback?.onSuccess(goodsList.mapNotNull { it.goodsId })
                }

                override fun onFailed(code: Int, desc: String) {
                    callback?.onFailed(code, desc)
                }
            })
    }
}
