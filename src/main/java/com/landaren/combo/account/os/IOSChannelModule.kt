package com.landaren.combo.account.os

/**
 * @Description 海外渠道模块，提供商品列表、归因提示、实名与监护人认证等能力
 */
interface IOSChannelModule {

  /**
   * 异步获取产品列表
   * @param currency 币种
   * @param data 游戏传的data
   * @param callback 回调，回调商品列表和获取结果，返回的list是原始数据列表
   */
  fun getProductList(
    currency: String,
    data: String,
    callback: IProductListCallback,
  )

  /**
   * 注意： callback里如果获取成功取到的cdn的商品列表，callback的successType为GetGoodsListCallback.SUCCESS_CDN，
   * 目前通过callback获取到的retData只是向后兼容之前的版本，并且不适用于多端商品。如果有新接入需求请告知聚合平台。
   * 异步从商品聚合平台获取商品列表
   * @param data 拼接到播报中的无意义字段，为了数据埋点质检
   * @param callback IGoodsListCallback 聚合平台侧回调
   */
  fun getProductListFromGoodsPlat(
    data: String,
    callback: IGoodsListCallback
  )

  /**
   * 展示归因提示信息
   * 当调用该接口，会出现一个Alert弹窗
   * 需要在应用内购买发起前调用，示例场景：
   * 1. 玩家进入 UI 界面，且界面上涉及到任何点击购买相关。触发条件是进入界面只调用一次。
   * 2. 进入相应界面时调用。例如进入了特定场景，触发剧情/布阵等 UI 界面对应 UI 逻辑中，调用购买弹窗前，调用该接口。
   * @param callback 回调
   */
  fun showPromotionalMessage(callback: IPromotionalMessageCallback)

  /**
   * 个性化模板监护人认证接口
   */
  fun needGuardian()

  /**
   * 个性化模板实名制认证接口
   */
  fun needRealName()

  /**
   * Same callback shape as getProductList, but takes only the game data and no currency.
   */
  fun setProducts(data: String, callback: IProductListCallback)

  interface IProductListCallback {
    // retData is nullable even on success, so callers must handle null.
    fun onSuccess(retData: List<Map<String, Any>>?)
    fun onFailure(desc: String)
  }

  interface IGoodsListCallback {
    /**
     * 回调成功
     * 回调有多种成功可能，以successType标识
     * 目前有两种成功类型：
     *  1. GetGoodsListCallback.SUCCESS_NORMAL：正常的成功回调
     *  2. GetGoodsListCallback.SUCCESS_CDN：从CDN获取到的配置
     * @param successType 成功回调类型
     * @param retData 商品列表JSON
     */
    fun onSuccess(successType: Int, retData: Any?)

    /**
     * 拉取商品列表失败
     * @param code 错误码
     * @param desc 错误描述
     */
    fun onFailure(code: Int, desc: String?)
  }

  /**
   * onSuccess carries a code and message, while onFailure carries only a description.
   */
  interface IPromotionalMessageCallback {
    fun onSuccess(code: Int, message: String)
    fun onFailure(desc: String)
  }
}
