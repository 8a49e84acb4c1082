/*
 * Chooses how the goods list is fetched and how goods ids are initialised, based on a numeric mode
 * read from ConfigCenter. Both public methods resolve the mode into workMode again before they
 * branch. GoodsPlatCDNUtils reads that shared field during its request, so workMode must be
 * assigned before the CDN path is entered. Mode 0 and mode 1 both call the server fetcher and
 * differ only in the boolean they pass, while mode 2 calls the CDN fetcher.
 */
package com.torvinor.forMDKOS.module.goodsplatform

import com.torvinor.forMDKOS.module.goodsplatform.initialize.GoodsPlatInit
import com.torvinor.forMDKOS.module.goodsplatform.utils.GoodsPlatCDNUtils
import com.torvinor.forMDKOS.module.goodsplatform.utils.GoodsPlatUtils
import com.torvinor.support.constants.ComboConfigKeys
import com.landaren.combo.config.ConfigCenter
import com.dalvivex.sdk.platform.callback.GetGoodsListCallback
import com.dalvivex.sdk.platform.callback.InitAllGoodsCallback
import com.dalvivex.sdk.platform.entity.GoodsPlatProductParam

/**
 * 拉取商品列表方法类
 */
class ListGoodsApi {

    companion object {

        const val SIMPLE_MODE = 0  // 不读CDN

        const val SAFE_MODE = 1

        const val FALLBACK_MODE = 2  // 读CDN

        // 商品列表工作模式
        internal var workMode: Int = SIMPLE_MODE
            private set

        /**
         * Maps any config value through its string form to 0, 1 or 2. For example, 2, "2" and 2.0
         * all give 2, while null, "abc" or "1.5" give 0, so the when statements below never see
         * another value.
         */
        internal fun resolveWorkMode(raw: Any?): Int {
            return when (raw?.toString()?.toDoubleOrNull()) {
                1.0 -> 1
                2.0 -> 2
                else -> 0
            }
        }


        /**
         * 获取商品列表信息
         */
        fun fetchGoodsList(
            params: GoodsPlatProductParam,
            kibanaData: MutableMap<String, Any>,
            callback: GetGoodsListCallback?
        ) {
            // Re-read on every fetch (and by initAllGoodsId), so a changed setting takes effect.
            workMode =
                resolveWorkMode(ConfigCenter.prodConfig().config[ComboConfigKeys.LIST_GOODS_WORK_MODE])

            //Listgoods workMode : 0 不读cdn, 2 读cdn，其余走server
            when (workMode) {
                SIMPLE_MODE -> {//直接走GoodsPlatUtils的老的请求ListGoods的实现
                    GoodsPlatUtils.fetchGoodsListFromServer(params, kibanaData, callback, false)
                }
                FALLBACK_MODE -> {
                    // 读CDN
                    GoodsPlatCDNUtils.fetchGoodsListFromCDN(params, kibanaData, callback)
                }
                else -> {//直接走GoodsPlatUtils的老的请求ListGoods的实现
                    // Only SAFE_MODE reaches this branch, because resolveWorkMode yields nothing
                    // other than 0, 1 and 2, and here the flag is true instead of false.
                    GoodsPlatUtils.fetchGoodsListFromServer(params, kibanaData, callback, true)
                }
            }
        }

        /**
         * 初始化商品列表
         */
        fun initAllGoodsId(
            initAllGoodsCallback: InitAllGoodsCallback?
        ) {
            // Nothing is loaded from the CDN in SIMPLE_MODE: the callback gets no goods ids there;
            // it runs for SAFE_MODE and FALLBACK_MODE.
            workMode =
                resolveWorkMode(ConfigCenter.prodConfig().config[ComboConfigKeys.LIST_GOODS_WORK_MODE])
            workMode.takeUnless { it == SIMPLE_MODE }?.let {
                GoodsPlatInit.initGoodsListFromCDN(initAllGoodsCallback)
            } ?: initAllGoodsCallback?.onSuccess(emptyList())
        }

    }


}
