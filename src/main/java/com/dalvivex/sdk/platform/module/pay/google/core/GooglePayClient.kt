/*
 * Runs one payment as a chain of RxJava steps. pay looks the product up in the store, asks the pay
 * server which pay platforms it offers, and then picks Google Play billing or the web cashier.
 * Both paths create a server order through createOrder. Play billing then opens the store's sheet,
 * while the web path publishes a WebCheckoutPaySession in the companion and starts the cashier
 * activity. PayFlowState carries the store product between steps, orderNo is set once the order
 * exists, and finished lets onSuccess and handlePayFlowError answer the game only once between
 * them. Several step objects are given this client and may call its public methods.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.Purchase
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.AccountUtils
import com.dalvivex.sdk.platform.common.utils.CountryUtils
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.entity.ListAppPayPlatEntity
import com.dalvivex.sdk.platform.module.pay.PayModel
import com.dalvivex.sdk.platform.module.pay.action.AbstractPayClient
import com.dalvivex.sdk.platform.module.pay.agegate.PaymentAgeValidator
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent
import com.dalvivex.sdk.platform.module.pay.google.GoogleOrderRetry
import com.dalvivex.sdk.platform.module.pay.google.compat.ProductDetailCompat
import com.dalvivex.sdk.platform.module.pay.webcheckout.JwtReloadResult
import com.dalvivex.sdk.platform.module.pay.webcheckout.WebCheckoutActivity
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import com.landaRen.support.http.APIException
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.net.rxadapter.HttpException
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import com.landaren.platform.utilities.LifecycleIdHelper
import com.torvinor.forMDKOS.data.PayData
import com.torvinor.support.constants.ComboConfigKeys
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * One payment through Google Play: finds the product in the store, asks the pay server how the
 * order may be paid, creates the order and launches billing; where the server offers the web
 * cashier and the product setting enable_web_checkout is on, the order goes to the cashier page,
 * which may fall back to Google Play. The game gets the end through the PayCallback, once.
 */
open class GooglePayClient(
    private val activity: Activity?,
    private val payData: PayData,
    private val payCallback: PayCallback,
    private val payAgent: GoogleIABAgent
) : AbstractPayClient() {
    /**
     * One PayModel per client; the same instance serves every createOrder call, including reloads
     * from the web session.
     */
    private val payModel = PayModel()
    /**
     * These getters read payData on each access rather than copying it.
     */
    val orderId: String? get() = payData.orderId
    val productId: String? get() = payData.gameProductId
    val currency: String? get() = payData.currency
    val amount: Int get() = payData.amount
    val priceTier: String? get() = payData.priceTier
    /**
     * The cloud-game client overrides this to true.
     */
    open val isCloudExtShop: Boolean get() = false
    val dataReportClient = PayDataReportClient(this)
    /**
     * Empty until onCreateOrderSuccess, so a failure before the order exists reports an empty
     * order number.
     */
    private var orderNo = ""
    /**
     * The first call to onSuccess or handlePayFlowError sets this; every later call returns at
     * once.
     */
    private var finished = false

    override fun pay() {
        // The lifecycle id is started first, because trackData and orderParams read it for every
        // later event and order.
        LifecycleIdHelper.startPayment()
        MDKOSTracker.trackPay(TRACK_GOOGLE_PLAY, 1, trackData())
        val host = activity
        // Without an activity there is nothing to launch billing from, so the game hears of the
        // failure before any store call.
        if (host == null) {
            handlePayFlowError(null, OSException("no activity to pay in"))
            return
        }
        // A fresh state for each pay call; the web session keeps the same instance for its
        // fallback.
        val state = PayFlowState()
        val account = AccountUtils.getAccountInfo4Pay()
        // A null product id leaves the list empty, and then no detail can match it.
        payAgent.queryProductDetails(listOfNotNull(productId))
            .flatMap { details ->
                val sku = details.firstOrNull { it.productId == productId }
                // The store's reply may hold other ids. Only an exact id match counts, so a
                // missing product ends with CODE_PRODUCT_NOT_FOUND.
                if (sku == null) {
                    Observable.error(OSException(CODE_PRODUCT_NOT_FOUND, "product not found in the store: $productId"))
                } else {
                    state.skuDetails = sku
                    // The currency sent to the server is the store's currency for this product,
                    // which may differ from payData.currency.
                    listAppPayPlat(sku.priceCurrencyCode, account)
                }
            }
            .subscribe({ reply ->
                if (webCheckoutEnabled() && reply.payPlats.orEmpty().any { it.name == WEB_PAY_PLAT }) {
                    webCheckout(host, state)
                } else {
                    googlePlayBilling(host, state)
                }
            }, { handlePayFlowError(host, it) })
    }

    /**
     * The request runs on the io scheduler and its reply is observed on the main thread. A failed
     * reply, or one without data, becomes an APIException with the retCode, or -1 when there is
     * none.
     */
    private fun listAppPayPlat(storeCurrency: String, account: AccountEntity?): Observable<ListAppPayPlatEntity> {
        val call = ComboNetClient.default()
            .requestWithUrlId("listAppPayPlat")
            .withRequestConfig { ListAppPayPlatRequestFunction(storeCurrency, this, account).invoke(it) }
            .newCall(ListAppPayPlatEntity::class.java)
        return RxJavaObservableAdapter.adaptWithBaseResponse(call)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { reply ->
                val data = reply.data
                if (reply.isSuccess && data != null) {
                    Observable.just(data)
                } else {
                    Observable.error(APIException(reply.retCode ?: -1, reply.message()))
                }
            }
            .doOnError { ListAppPayPlatErrorFunction(it) }
    }

    /**
     * The key is on only when the value's text is "true", so both the string and Boolean true
     * count. A missing key or any other value leaves it off.
     */
    private fun webCheckoutEnabled(): Boolean =
        ConfigCenter.prodConfig().config[ComboConfigKeys.ENABLE_WEB_CHECKOUT]?.toString() == "true"

    /**
     * The order is created with pay_plat google_play. onSuccess reads the orderNo field, which has
     * been set by the time billing completes.
     */
    private fun googlePlayBilling(host: Activity, state: PayFlowState) {
        createOrder(payModel, orderParams(GOOGLE_PAY_PLAT), TRACK_GOOGLE_PLAY)
            .map { GooglePlayBillingResultFunction(it) }
            .flatMap { GooglePlayBillingFlowFunction(state, this, host, payAgent)(it) }
            .subscribe({ onSuccess(orderNo) }, { handlePayFlowError(host, it) })
    }

    /**
     * Here the web path only opens the page. Whatever ends the payment afterwards goes through the
     * session.
     */
    private fun webCheckout(host: Activity, state: PayFlowState) {
        createOrder(payModel, orderParams(WEB_PAY_PLAT), TRACK_WEB_CHECKOUT)
            .subscribe({ WebCheckoutPaySession(state, it).open(host) }, { handlePayFlowError(host, it) })
    }

    /**
     * Built anew for each order, so a reloaded web order reads the account, country and lifecycle
     * id again. Null values stay in the map.
     */
    private fun orderParams(payPlat: String): Map<String, Any?> = hashMapOf(
        "account" to AccountUtils.getAccountInfo4Pay()?.uid,
        "goods_id" to productId,
        "order_id" to orderId,
        "amount" to amount,
        "currency" to currency,
        "price_tier" to priceTier,
        "pay_plat" to payPlat,
        "product_name" to payData.productName,
        "encode_order" to payData.encodeOrder,
        "goods_plat" to payData.goodsPlat,
        "biz_meta" to payData.bizMeta,
        "expand" to payData.expand,
        "country" to CountryUtils.getCountry(),
        "lifecycle_id" to LifecycleIdHelper.getPaymentLifecycleId()
    )

    /** The server's new order, after its age check, as one CreateOrderResult. */
    fun createOrder(payModel: PayModel, params: Map<String, Any?>, trackType: Int): Observable<CreateOrderResult> =
        Observable.create(Observable.OnSubscribe<CreateOrderResult> { subscriber ->
            payModel.createOrder(params).subscribe(CreateOrderSubscriber(this, payModel, params, trackType, subscriber))
        })

    /**
     * Keeps the server's order number for tracking and the game's callbacks, then logs stage 3.
     * The GoogleOrder carries the given amount text, not payData's, and item type "1".
     */
    fun onCreateOrderSuccess(amount: String, entity: CreateOrderEntity, trackType: Int): GoogleOrder {
        orderNo = entity.orderNo.orEmpty()
        MDKOSTracker.trackPay(trackType, 3, trackData())
        return GoogleOrder(orderNo, productId.orEmpty(), amount, PRODUCT_TYPE_ITEM)
    }

    /** Age-gate refusals are shown by the age gate itself. */
    fun createOrderFailedUniquely(e: APIException): Boolean = PaymentAgeValidator.isAgeGate(e.code)

    /**
     * Fails at once without an order. Otherwise, on subscription, it launches the store flow with
     * the player's uid and hands the purchases to LaunchBillingSubscriber.
     */
    fun launchBillingFlow(
        activity: Activity,
        agent: GoogleIABAgent,
        skuDetails: ProductDetailCompat,
        googleOrder: GoogleOrder?
    ): Observable<out Purchase> {
        if (googleOrder == null) {
            return Observable.error(OSException("no order to pay"))
        }
        return Observable.create(Observable.OnSubscribe<Purchase> { subscriber ->
            agent.launchBillingFlow(activity, skuDetails, AccountUtils.getAccountInfo4Pay()?.uid)
                .subscribe(LaunchBillingSubscriber(this, googleOrder, subscriber))
        }).onErrorResumeNext { error ->
            // The order of an owned item is retried (GoogleOrderRetry): the owned purchase pays it.
            if (GoogleOrderRetry.INSTANCE.takeRetry()) {
                // takeRetry clears the flag, so each retry() call diverts only one error. The
                // owned purchases then go to onBillingSuccess to find this order's product.
                agent.queryOwnedPurchases().flatMap { owned ->
                    Observable.create(Observable.OnSubscribe<Purchase> { onBillingSuccess(owned, googleOrder, it) })
                }
            } else {
                // Without a retry, the billing error passes on unchanged.
                Observable.error(error)
            }
        }
    }

    /** The purchase of the order's product ends the billing step. */
    fun onBillingSuccess(purchases: List<Purchase>, googleOrder: GoogleOrder, subscriber: Subscriber<in Purchase>) {
        // The first purchase whose products include the order's product wins. For purchases of
        // [gem_1] against an order for gem_2, the step fails.
        val purchase = purchases.firstOrNull { googleOrder.productId in it.products }
        if (purchase == null) {
            subscriber.onError(OSException("no purchase of ${googleOrder.productId}"))
        } else {
            subscriber.onNext(purchase)
            subscriber.onCompleted()
        }
    }

    fun onSuccess(orderNo: String) {
        if (finished) {
            return
        }
        // Set before the game's callback, so a call made from inside that callback does nothing.
        finished = true
        MDKOSTracker.trackPay(TRACK_GOOGLE_PLAY, 9, trackData())
        payCallback.onSuccess(orderNo)
    }

    fun handlePayFlowError(activity: Activity?, throwable: Throwable?) {
        if (finished) {
            return
        }
        finished = true
        // OSException and APIException give their own code, HttpException gives its HTTP status,
        // and anything else, null included, gives -1.
        val code = when (throwable) {
            is OSException -> throwable.code
            is APIException -> throwable.code
            is HttpException -> throwable.code()
            else -> -1
        }
        // The message comes from APIException's describle first, then the throwable's message,
        // then "pay failed".
        val message = (throwable as? APIException)?.describle ?: throwable?.message ?: "pay failed"
        MDKOSTracker.trackPay(TRACK_GOOGLE_PLAY, 10, trackData() + ("message" to message))
        // orderNo is still empty when the failure came before an order was created.
        payCallback.onFailed(code, orderNo, message)
    }

    /**
     * Built fresh on each call, so it always carries the current orderNo.
     */
    private fun trackData(): Map<String, Any?> = hashMapOf(
        "extOrderNum" to orderId.orEmpty(),
        "order_no" to orderNo,
        "goods_id" to productId.orEmpty(),
        "pay_lifecycle_id" to LifecycleIdHelper.getPaymentLifecycleId()
    )

    data class CreateOrderResult(val googleOrder: GoogleOrder, val createOrderEntity: CreateOrderEntity)

    /**
     * skuDetails is set once the store lookup finds a match. The web session keeps this state, so
     * its fallback reuses the same product.
     */
    class PayFlowState {
        var googleOrder: GoogleOrder? = null
        var skuDetails: ProductDetailCompat? = null
    }

    /**
     * An order open on the web cashier page: the page reloads its token, falls back to Google
     * Play, or is closed (the payment is then cancelled).
     */
    inner class WebCheckoutPaySession(private val state: PayFlowState, private val order: CreateOrderResult) {
        /**
         * Starts as the created order's token and is replaced on each successful reload.
         */
        var jwt: String = order.createOrderEntity.jwt
            private set
        /**
         * Read from the client each time, not copied when the session is created.
         */
        val orderNo: String get() = this@GooglePayClient.orderNo

        /**
         * Published before the activity starts, so the page finds the session when it opens.
         */
        fun open(host: Activity) {
            webCheckoutSession = this
            host.startActivity(Intent(host, WebCheckoutActivity::class.java))
        }

        /** A new order for the cashier whose token expired. */
        fun reloadJwt(): Observable<JwtReloadResult> =
            createOrder(payModel, orderParams(WEB_PAY_PLAT), TRACK_WEB_CHECKOUT)
                .map { RecreateOrderForJwtReloadFunction(it) }
                .doOnNext { jwt = it.jwt }

        /** The player picked Google Play on the cashier page: the open order is paid there. */
        fun fallbackToGooglePlayBilling(page: Activity) {
            // Reuses the order already created for the cashier instead of creating a new one. The
            // subscriber gets the client's orderNo when billing succeeds.
            Observable.just(order)
                .map { GooglePlayBillingResultFunction(it) }
                .flatMap { GooglePlayBillingFlowFunction(state, this@GooglePayClient, page, payAgent)(it) }
                .map { this@GooglePayClient.orderNo }
                .subscribe(FallbackToGooglePlayBillingSubscriber(page, this@GooglePayClient, this))
        }

        /**
         * Ends the payment with the given reason and then unpublishes the session.
         */
        fun cancel(page: Activity, reason: Throwable) {
            handlePayFlowError(page, reason)
            release()
        }

        /**
         * Clears only while this session is still the published one, so closing an old session
         * does not drop a newer payment's session.
         */
        fun release() {
            if (webCheckoutSession == this) {
                webCheckoutSession = null
            }
        }
    }

    companion object {
        /**
         * The TRACK values are the tracker types and createOrder trackType values. This class logs
         * stage 1 at start, 3 on order, 9 on success and 10 on failure.
         */
        const val TRACK_GOOGLE_PLAY = 1
        const val TRACK_WEB_CHECKOUT = 2
        /**
         * The error code used when the store does not sell the product.
         */
        const val CODE_PRODUCT_NOT_FOUND = 4
        const val PRODUCT_TYPE_ITEM = "1"
        /**
         * The pay_plat values sent in orderParams. WEB_PAY_PLAT is also the platform name looked
         * for in the server's reply.
         */
        const val GOOGLE_PAY_PLAT = "google_play"
        const val WEB_PAY_PLAT = "global_payment_pc"

        /** The order on the web cashier page now, for the page to read. */
        @JvmStatic
        var webCheckoutSession: WebCheckoutPaySession? = null
            /**
             * Changed only by open and release, so at most one session is published at a time.
             */
            private set
    }
}
