/*
 * Wraps one Play Billing client in RxJava observables. Each query first goes through
 * ensureConnected, which reuses a ready client or starts a connection, then runs one asynchronous
 * billing call and emits its result once. A purchase happens in two parts: launchBillingFlow
 * stores its subscriber and opens the store's sheet, and onPurchasesUpdated, the listener set on
 * the client, later answers that stored subscriber and clears it. Only one purchase subscriber is
 * held at a time, so a flow launched before the previous one ends takes its place. queryPrices
 * turns product details into plain maps for callers that use callbacks.
 */
package com.dalvivex.sdk.platform.module.pay.google

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.module.pay.google.compat.ProductDetailCompat
import rx.Observable
import rx.Subscriber

/**
 * Google Play Billing for the pay flow: connects, looks up products, launches a purchase and asks
 * for the owned items. A billing error comes as an OSException with the billing response code.
 */
class GoogleIABAgent(context: Context) : PurchasesUpdatedListener {
    /**
     * The agent registers itself as the purchases listener, so the results of every billing flow
     * on this client arrive in onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(context).setListener(this).build()
    /**
     * Set by launchBillingFlow and cleared by onPurchasesUpdated or by a refused launch; null
     * means no purchase is waiting for an answer.
     */
    private var purchaseSubscriber: Subscriber<in List<Purchase>>? = null

    /**
     * Emits the client once it is connected; callers chain their billing call after it with
     * flatMap, so the call only runs on a client whose setup finished with OK.
     */
    fun ensureConnected(): Observable<BillingClient> {
        // A ready client is returned at once, so no new connection is started for each query.
        if (billingClient.isReady) {
            return Observable.just(billingClient)
        }
        // The connection starts only when subscribed, and each subscriber starts its own attempt.
        return Observable.create(Observable.OnSubscribe<BillingClient> { subscriber ->
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    // A setup result of OK emits the client and completes. Any other code fails
                    // the chain with that code and the store's debug message.
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        subscriber.onNext(billingClient)
                        subscriber.onCompleted()
                    } else {
                        subscriber.onError(OSException(result.responseCode, result.debugMessage))
                    }
                }

                // A disconnect reported to this listener fails the current subscriber with
                // SERVICE_UNAVAILABLE.
                override fun onBillingServiceDisconnected() {
                    subscriber.onError(OSException(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "billing service disconnected"))
                }
            })
        })
    }

    /** The store's details of those of the products that it sells. */
    fun queryProductDetails(productIds: List<String>): Observable<List<ProductDetailCompat>> =
        ensureConnected().flatMap { client ->
            Observable.create(Observable.OnSubscribe<List<ProductDetailCompat>> { subscriber ->
                val products = productIds.map {
                    // Each id is asked for as a one-time in-app product. Ids the store does not
                    // sell are absent from the reply, so the result may be shorter than the input,
                    // or empty.
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                }
                client.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(products).build()
                ) { result, details ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Each store ProductDetails is wrapped, so callers read the id and price
                        // through ProductDetailCompat.
                        subscriber.onNext(details.map { ProductDetailCompat(it) })
                        subscriber.onCompleted()
                    } else {
                        subscriber.onError(OSException(result.responseCode, result.debugMessage))
                    }
                }
            })
        }

    /** Store prices as maps (product_id, price, currency, price_amount_micros); fails when the store sells none of them. */
    fun queryPrices(productIds: List<String>, onSuccess: (List<Map<String, Any>>) -> Unit, onFailed: (String) -> Unit) {
        // Here an empty reply is a failure, not an empty price list. For ["a", "b"] with neither
        // sold, onFailed gets "no product found in the store: [a, b]".
        queryProductDetails(productIds).subscribe({ details ->
            if (details.isEmpty()) {
                onFailed("no product found in the store: $productIds")
            } else {
                // One map per product the store returned. price_amount_micros is the price times
                // one million, so 0.99 becomes 990000.
                onSuccess(details.map {
                    mapOf(
                        "product_id" to it.productId,
                        "price" to it.price,
                        "currency" to it.priceCurrencyCode,
                        "price_amount_micros" to it.priceAmountMicros
                    )
                })
            }
        }, { onFailed("store products not loaded: ${it.message}") })
    }

    /** The in-app items that the player owns and that were not handed over yet. */
    fun queryOwnedPurchases(): Observable<List<Purchase>> =
        ensureConnected().flatMap { client ->
            Observable.create(Observable.OnSubscribe<List<Purchase>> { subscriber ->
                val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                // Asks only for INAPP purchases. An OK reply with none emits an empty list.
                client.queryPurchasesAsync(params) { result, purchases ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        subscriber.onNext(purchases)
                        subscriber.onCompleted()
                    } else {
                        subscriber.onError(OSException(result.responseCode, result.debugMessage))
                    }
                }
            })
        }

    /** The purchases of one billing flow, or its error (USER_CANCELED when it was not paid). */
    fun launchBillingFlow(activity: Activity, product: ProductDetailCompat, accountId: String?): Observable<List<Purchase>> =
        ensureConnected().flatMap { client ->
            Observable.create(Observable.OnSubscribe<List<Purchase>> { subscriber ->
                purchaseSubscriber = subscriber
                val params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                        listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product.details).build())
                    )
                    .setObfuscatedAccountId(accountId)
                    .build()
                // The launch only opens the store's sheet. OK means the sheet was shown; the
                // purchase itself arrives later in onPurchasesUpdated.
                val result = client.launchBillingFlow(activity, params)
                // A refused launch never reaches onPurchasesUpdated, so the stored subscriber is
                // cleared here and fails at once.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    purchaseSubscriber = null
                    subscriber.onError(OSException(result.responseCode, result.debugMessage))
                }
            })
        }

    /**
     * Answers the pending launchBillingFlow, if there is one; updates that arrive with no pending
     * subscriber are dropped.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val subscriber = purchaseSubscriber ?: return
        // Cleared before emitting, so each flow is answered once and a later update does not reach
        // a subscriber that has already finished.
        purchaseSubscriber = null
        when {
            // A reply of OK with a null list falls through to the generic error branch.
            result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                subscriber.onNext(purchases)
                subscriber.onCompleted()
            }
            // A cancel keeps its USER_CANCELED code and gets a "pay canceled" prefix, so callers
            // can tell it apart from other billing failures.
            result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED ->
                subscriber.onError(OSException(result.responseCode, "pay canceled: ${result.debugMessage}"))
            else -> subscriber.onError(OSException(result.responseCode, result.debugMessage))
        }
    }
}
