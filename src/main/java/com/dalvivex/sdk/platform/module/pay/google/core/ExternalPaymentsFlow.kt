/*
 * Runs the External Payments purchase path on a Google Play billing client. It makes sure the
 * client is set up for the external payments program and checks that the program is available. It
 * then gathers product details, an external transaction token and a pre-created order, and shows
 * Google's choice screen. The user's choice sets the branch: Google Play finishes the pre-created
 * order through GooglePlayBillingFlow, while developer billing submits the token and returns a
 * Top-Up Center URL for the caller to open. Each step reports to host.reportClient, and stages 1
 * to 5 go to MDKOSTracker.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import android.app.Activity
import android.net.Uri

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.DeveloperBillingOptionParams
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.constants.PayPlat
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.module.pay.PayModel
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent
import com.dalvivex.sdk.platform.module.pay.google.compat.ProductDetailCompat
import com.dalvivex.sdk.platform.module.pay.google.core.util.PayFlowOutcome
import com.dalvivex.sdk.platform.module.pay.google.core.util.PayFlowState
import com.dalvivex.sdk.platform.module.pay.google.core.util.PaymentFlowConfig
import com.dalvivex.sdk.platform.module.pay.google.core.util.SubmitTokenHelper
import com.dalvivex.sdk.platform.module.pay.google.core.util.TopUpCenterUrlBuilder
import com.dalvivex.sdk.platform.trace.MDKOSTracker

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Keeps no state of its own; product id, currency, amount, order creation and reporting all come
 * from host, and per-purchase results are written into the PayFlowState passed to execute.
 */
class ExternalPaymentsFlow(val host: GooglePayClient) {

    /**
     * Holds the three results that must all exist before the choice UI is launched, so they travel
     * together into launchAndBranch.
     */
    private data class LaunchBundle(
        val skuDetails: ProductDetailCompat,
        val gpbOrder: GoogleOrder,
        val externalTransactionToken: String
    )

    fun execute(
        activity: Activity,
        payModel: PayModel,
        payAgent: GoogleIABAgent,
        state: PayFlowState
    ): Observable<PayFlowOutcome> {
        /**
         * Null product id, currency or store country become empty strings so the tracking map
         * never holds null. The same map is later mutated in launchAndBranch, which adds
         * store_currency.
         */
        val trackExt = hashMapOf<String, Any>(
            "goods_id" to (host.productId ?: ""),
            "currency" to (host.currency ?: ""),
            "amount" to host.amount.toString(),
            "billing_option" to PayPlat.GoogleExternalPayments.getDisplayName(),
            "store_country" to (state.storeCountry ?: "")
        )
        ComboLog.d("ExternalPaymentsFlow: === EXTERNAL PAYMENTS FLOW START === " +
                "goods_id=${host.productId}, " +
                "storeCountry=${state.storeCountry}")
        /**
         * Steps run strictly in order: the availability result is discarded and the client passed
         * on, and SKU details, token and order are nested so the order is created only after a
         * token exists. Only the launch is moved to the main thread. An error at any step skips
         * the rest and is handed to wrapError.
         */
        return ensureExternalPaymentsEnabled(payAgent)
            .flatMap { client ->
                checkAvailability(client)
                    .map { client }
            }
            .flatMap { client ->
                resolveSkuDetails(state).flatMap { skuDetails ->
                    getExternalTransactionToken(client).flatMap { token ->
                        createGpbPreOrder(payModel).map { order ->
                            LaunchBundle(skuDetails, order, token)
                        }
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { bundle ->
                launchAndBranch(activity, payAgent, state, bundle, trackExt)
            }
            .onErrorResumeNext { t -> wrapError(t) }
    }

    /**
     * Reuses the connected client when it already runs the EXTERNAL_PAYMENTS program; otherwise it
     * rebuilds it and emits the rebuilt client.
     */
    private fun ensureExternalPaymentsEnabled(payAgent: GoogleIABAgent): Observable<BillingClient> {
        host.reportClient.reportStarting("EnsureExternalPaymentsEnabled", "Ensuring BillingClient has EXTERNAL_PAYMENTS")
        return payAgent.ensureConnected()
            .flatMap { client ->
                if (payAgent.readyProgram == GoogleIABAgent.BillingProgram.EXTERNAL_PAYMENTS) {
                    ComboLog.d("ExternalPaymentsFlow: BillingClient already has EXTERNAL_PAYMENTS")
                    host.reportClient.reportSuccess("EnsureExternalPaymentsEnabled", "BillingClient already has EXTERNAL_PAYMENTS")
                    Observable.just(client)
                } else {
                    ComboLog.d("ExternalPaymentsFlow: rebuilding BillingClient for EXTERNAL_PAYMENTS (ready=${payAgent.readyProgram})")
                    host.reportClient.reportStarting("BillingClientRebuild", "Rebuilding BillingClient for EXTERNAL_PAYMENTS")
                    // Wraps the callback-based rebuild as a single-item Observable. The rebuilt
                    // client is emitted even when it is not ready; that case is only reported as a
                    // failure, so checkAvailability is the next place it can fail.
                    Observable.create<BillingClient> { subscriber ->
                        payAgent.rebuildForExternalPayments { rebuilt ->
                            if (!subscriber.isUnsubscribed) {
                                // Nothing is emitted or reported once the subscriber has
                                // unsubscribed, so a cancelled flow does not go on to the
                                // availability check.
                                if (rebuilt.isReady) {
                                    host.reportClient.reportSuccess("BillingClientRebuild", "BillingClient rebuilt with EXTERNAL_PAYMENTS")
                                } else {
                                    host.reportClient.reportFailure(
                                        "BillingClientRebuild",
                                        BillingProgramException("BillingClient rebuild callback received non-ready client (state=${rebuilt.connectionState})"),
                                        "BillingClient rebuild for EXTERNAL_PAYMENTS did not reach ready state: "
                                    )
                                }
                                subscriber.onNext(rebuilt)
                                subscriber.onCompleted()
                            }
                        }
                    }
                }
            }
    }

    private fun checkAvailability(client: BillingClient): Observable<Boolean> {
        host.reportClient.reportStarting("ExternalPaymentsCheckAvailability", "Checking external payments availability")
        // 4: external payments billing program
        return BillingProgramManager.checkAvailability(
            client,
            4,
            "External Payments"
        ).doOnNext { _ ->
            ComboLog.d("ExternalPaymentsFlow: External Payments IS available")
            // Success is reported once for each emitted value.
            host.reportClient.reportSuccess("ExternalPaymentsCheckAvailability", "External payments is available")
        }.doOnError { e ->
            ComboLog.d("ExternalPaymentsFlow: availability check failed: ${e.message}")
            // Only reports the failure; the error still propagates, ends the flow and reaches
            // wrapError.
            host.reportClient.reportFailure(
                "ExternalPaymentsCheckAvailability",
                e,
                "isBillingProgramAvailableAsync failed: "
            )
        }
    }

    private fun resolveSkuDetails(state: PayFlowState): Observable<ProductDetailCompat> {
        // Only the first emitted details are used, and the stream completes after them. If the
        // source completes without emitting, execute completes with no outcome.
        return state.skuDetailsObservable.take(1)
    }

    private fun getExternalTransactionToken(client: BillingClient): Observable<String> {
        host.reportClient.reportStarting("ExternalPaymentsGetToken", "Requesting external transaction token")
        // Uses the same program code 4 as the availability check. The token itself is never
        // logged, only its length.
        return BillingProgramManager.getExternalTransactionToken(client, 4)
            .doOnNext { token ->
                ComboLog.d("ExternalPaymentsFlow: external transaction token obtained (len=${token.length})")
                host.reportClient.reportSuccess("ExternalPaymentsGetToken", "External transaction token obtained")
            }
            .doOnError { e ->
                host.reportClient.reportFailure(
                    "ExternalPaymentsGetToken",
                    e,
                    "createBillingProgramReportingDetailsAsync failed: "
                )
            }
    }

    private fun createGpbPreOrder(payModel: PayModel): Observable<GoogleOrder> {
        host.reportClient.reportStarting("CreateOrder", "Creating GPB pre-order for External Payments before Google choice UI")
        // Order parameters come from host, and only the googleOrder part of the createOrder result
        // is passed on.
        val orderParams = host.getOrderParamsForGpbPreOrder(payModel)
        return host.createOrder(payModel, orderParams, 2)
            .map { it.googleOrder }
    }

    private fun launchAndBranch(
        activity: Activity,
        payAgent: GoogleIABAgent,
        state: PayFlowState,
        bundle: LaunchBundle,
        trackExt: HashMap<String, Any>
    ): Observable<PayFlowOutcome> {
        val externalTransactionToken = bundle.externalTransactionToken
        // Written into the shared trackExt before stage 1, so every later stage carries the store
        // currency.
        trackExt["store_currency"] = bundle.skuDetails.priceCurrencyCode
        trackStage(1, trackExt)
        // The link points at the Top-Up Center display URL, and the billing program must match the
        // 4 used for availability and the token.
        val developerBillingOptionParams = DeveloperBillingOptionParams.newBuilder()
            .setBillingProgram(4)
            .setLinkUri(Uri.parse(TopUpCenterUrlBuilder.buildDisplayUrl()))
            .setLaunchMode(2)
            .build()
        // Each result type from the choice UI goes to its own handler, and that handler's
        // Observable becomes the flow's outcome.
        return payAgent.launchGoogleIABWithDeveloperOptionObservable(
            activity,
            bundle.skuDetails,
            developerBillingOptionParams
        ).flatMap { result ->
            when (result) {
                is GoogleIABAgent.DeveloperBillingResult.GooglePlay ->
                    handleGooglePlayChoice(payAgent, result, state, bundle.gpbOrder)
                is GoogleIABAgent.DeveloperBillingResult.DeveloperBilling ->
                    handleDeveloperBillingChoice(activity, result, state, bundle.skuDetails, externalTransactionToken, trackExt)
            }
        }
    }

    private fun handleGooglePlayChoice(
        payAgent: GoogleIABAgent,
        result: GoogleIABAgent.DeveloperBillingResult.GooglePlay,
        state: PayFlowState,
        gpbOrder: GoogleOrder
    ): Observable<PayFlowOutcome> {
        ComboLog.d("ExternalPaymentsFlow: choice = Google Play, purchases=${result.purchases.size}")
        // Stores the pre-created order in the state before finishing, so the state holds the order
        // that the Google Play purchases are matched to.
        state.googleOrder = gpbOrder
        return GooglePlayBillingFlow(host)
            .finishExistingGoogleOrder(payAgent, result.purchases, state.googleOrder)
            .map<PayFlowOutcome> { orderNo -> PayFlowOutcome.GooglePlayBillingFinished(orderNo) }
    }

    private fun handleDeveloperBillingChoice(
        activity: Activity,
        result: GoogleIABAgent.DeveloperBillingResult.DeveloperBilling,
        state: PayFlowState,
        skuDetails: ProductDetailCompat,
        externalTransactionToken: String,
        trackExt: HashMap<String, Any>
    ): Observable<PayFlowOutcome> {
        // Tracks stage 2 when the user picks developer billing, before any submit work starts.
        ComboLog.d("ExternalPaymentsFlow: choice = developer billing, linkUri=${result.details.linkUri}")
        trackStage(2, trackExt)
        // The store currency comes from the SKU details resolved for the launch bundle.
        val storeCurrency = skuDetails.priceCurrencyCode
        // With no listAppPayPlatReply, the order list and notice flags default to false and
        // displayMode to null.
        val showOrderList = state.listAppPayPlatReply?.showOrderList ?: false
        val showNotice = state.listAppPayPlatReply?.showNotice ?: false
        val displayMode = state.listAppPayPlatReply?.displayMode
        val submitTimeout = PaymentFlowConfig.getTimeoutSeconds()

        val loadingText = OSTools.getString("loading")
        // The loading toast is closed on the main thread by either the doOnNext or the doOnError
        // below, so it does not stay on screen after a success or a failure.
        ReplaceableUIManager.showToastWithLoading(activity, loadingText)
        trackStage(3, trackExt)
        // Submits the external transaction token with product, store currency and store country
        // under the configured timeout, and emits the intention id used to build the URL.
        return SubmitTokenHelper.submit(
            host.reportClient,
            "ExternalPaymentsSubmitToken",
            externalTransactionToken,
            PayPlat.GoogleExternalPayments.getDisplayName(),
            host.productId,
            storeCurrency,
            state.storeCountry,
            submitTimeout
        ).observeOn(AndroidSchedulers.mainThread())
            .doOnNext { _ ->
                ReplaceableUIManager.closeToastWithLoading()
            }
            .doOnError { _ ->
                ReplaceableUIManager.closeToastWithLoading()
            }
            .map<PayFlowOutcome> { intentionId ->
                val submitExt = HashMap(trackExt)
                // The intention id goes into a copy, so trackExt stays unchanged for the stage 5
                // event on a later error.
                submitExt["intention_id"] = intentionId
                trackStage(4, submitExt)

                // The URL carries both the external transaction token and the intention id, along
                // with the display flags read above.
                val topUpUrl = TopUpCenterUrlBuilder.buildUrl(
                    externalTransactionToken,
                    intentionId,
                    host.productId,
                    storeCurrency,
                    PayPlat.GoogleExternalPayments.getDisplayName(),
                    showOrderList,
                    showNotice,
                    "google_external_payments"
                )
                ComboLog.d("ExternalPaymentsFlow: Top-Up Center URL built (len=${topUpUrl.length}), intention_id=$intentionId")
                PayFlowOutcome.ReadyToLaunchExternalPayments(topUpUrl, displayMode)
            }
            .doOnError { e ->
                if (e is SubmitTokenException) {
                    // Stage 5 is tracked only for SubmitTokenException; other errors from this
                    // branch are not tracked here.
                    trackStage(5, trackExt)
                }
            }
    }

    /**
     * BillingProgramException is the only type that is rewrapped, into an
     * ExternalPaymentsException with the same responseCode and the message "Unknown error" when it
     * has none. All other errors, including SubmitTokenException, pass through unchanged.
     */
    private fun wrapError(t: Throwable): Observable<PayFlowOutcome> {
        ComboLog.d("ExternalPaymentsFlow: error: ${t.javaClass.simpleName}: ${t.message}")
        return when (t) {
            is SubmitTokenException -> Observable.error(t)
            is ExternalPaymentsException -> Observable.error(t)
            is BillingProgramException -> Observable.error(
                ExternalPaymentsException(
                    t.message ?: "Unknown error",
                    t.responseCode
                )
            )
            else -> Observable.error(t)
        }
    }

    /**
     * Passes a copy of ext, so later changes to the caller's map do not change an event that was
     * already tracked.
     */
    private fun trackStage(stage: Int, ext: HashMap<String, Any>) {
        MDKOSTracker.trackExternalPayments(
            1,
            stage,
            HashMap(ext)
        )
    }

    companion object {
        const val TAG = "ExternalPaymentsFlow"

        /**
         * Delegates the fallback decision to BillingProgramManager for errors produced by
         * wrapError.
         */
        fun shouldFallbackToGpb(exception: ExternalPaymentsException): Boolean {
            return BillingProgramManager.shouldFallbackToGpb(exception)
        }

        /**
         * Delegates the check for a disconnected service to BillingProgramManager.
         */
        fun isServiceDisconnected(exception: ExternalPaymentsException): Boolean {
            return BillingProgramManager.isServiceDisconnected(exception)
        }
    }
}
