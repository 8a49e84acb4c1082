/*
 * Runs one user-choice purchase through Google Play billing as a lazy Rx chain. The chain makes
 * sure the BillingClient is set up for user choice billing, takes the first SKU details, builds a
 * context from the pay-plat reply, creates a Google Play order, then launches the choice UI on the
 * main thread. If the user picks Google Play, the purchases are finished against that pre-created
 * order. If the user picks alternative billing, a developer billing order is created with the
 * external transaction token, and the result is a cashier URL. The alternative branch overwrites
 * host.amount and host.currency, and each step reports its progress through host.reportClient.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.torvinor.framework.utils.ComboLog
import com.landaren.platform.utilities.LifecycleIdHelper
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.AccountUtils
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.PayPlat
import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.entity.PayPlatInfo
import com.dalvivex.sdk.platform.entity.PriceTier
import com.dalvivex.sdk.platform.module.pay.PayModel
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent
import com.dalvivex.sdk.platform.module.pay.google.compat.ProductDetailCompat
import com.dalvivex.sdk.platform.module.pay.google.core.util.PayFlowOutcome
import com.dalvivex.sdk.platform.module.pay.google.core.util.PayFlowState
import com.dalvivex.sdk.platform.module.pay.webcheckout.WebCheckoutUrlBuilder
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Holds only the host reference, so each execute call builds its own chain and carries
 * per-purchase data in the PayFlowState and the context objects.
 */
class UserChoiceBillingFlow(private val host: GooglePayClient) {
    /**
     * Nothing runs until the caller subscribes. An error in any step skips all later steps and
     * reaches the subscriber as it is. The switch to the main thread comes just before the launch
     * because the billing UI is started from the Activity.
     */
    fun execute(
        activity: Activity,
        payModel: PayModel,
        payAgent: GoogleIABAgent,
        state: PayFlowState,
    ): Observable<PayFlowOutcome> {
        ComboLog.d("[UserChoiceBilling] execute start productId=${host.productId}, targetProgram=${payAgent.targetProgram}, readyProgram=${payAgent.readyProgram}")

        // The Google Play order is created before the user is shown the billing choice UI.
        return ensureUserChoiceBillingEnabled(payAgent)
            .flatMap { resolveSkuDetails(state) }
            .flatMap { pd ->
                prepareUserChoiceBillingContext(payModel, state).map { ctx -> pd to ctx }
            }
            .flatMap { (pd, ctx) ->
                createUserChoiceBillingOrder(ctx).map { gpb -> Triple(pd, ctx, gpb) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { (pd, ctx, gpb) ->
                launchBillingFlow(activity, payAgent, pd, state, ctx, gpb)
            }
    }

    /**
     * When readyProgram already matches, this emits at once. Otherwise, emission depends entirely
     * on the rebuild callback, so the chain waits until that callback fires.
     */
    private fun ensureUserChoiceBillingEnabled(payAgent: GoogleIABAgent): Observable<Unit> {
        return if (payAgent.readyProgram == GoogleIABAgent.BillingProgram.USER_CHOICE_BILLING) {
            ComboLog.d("[UserChoiceBilling] BillingClient already configured for User Choice Billing")
            Observable.just(Unit)
        } else {
            ComboLog.d("[UserChoiceBilling] Rebuilding BillingClient for User Choice Billing")
            host.reportClient.reportStarting("BillingClientRebuild", "Rebuilding BillingClient for USER_CHOICE_BILLING")
            Observable.create { observer ->
                payAgent.rebuildForUserChoiceBilling { client: BillingClient ->
                    if (!observer.isUnsubscribed) {
                        ComboLog.d(
                            "[UserChoiceBilling] Rebuild callback state=${client.connectionState}, " +
                                "isReady=${client.isReady}, targetProgram=${payAgent.targetProgram}, readyProgram=${payAgent.readyProgram}"
                        )
                        if (client.isReady) {
                            host.reportClient.reportSuccess(
                                "BillingClientRebuild",
                                "BillingClient rebuilt with USER_CHOICE_BILLING"
                            )
                        } else {
                            host.reportClient.reportFailure(
                                "BillingClientRebuild",
                                BillingProgramException("BillingClient rebuild callback received non-ready client (state=${client.connectionState})"),
                                "BillingClient rebuild for USER_CHOICE_BILLING did not reach ready state: "
                            )
                        }
                        // This emits whether or not the rebuilt client is ready. A non-ready
                        // client is only reported as a failure, so the chain still moves on to SKU
                        // resolution.
                        observer.onNext(Unit)
                        observer.onCompleted()
                    }
                }
            }
        }
    }

    /**
     * take(1) uses only the first SKU emission and then completes. If the source completes without
     * emitting, nothing reaches the later flatMaps and execute completes with no outcome.
     */
    private fun resolveSkuDetails(state: PayFlowState): Observable<ProductDetailCompat> {
        return state.skuDetailsObservable
            .take(1)
            .doOnNext { pd ->
                ComboLog.d(
                    "[UserChoiceBilling] SKU resolved product=${host.productId}, " +
                        "currency=${pd.priceCurrencyCode}, price=${pd.price}"
                )
            }
    }

    /**
     * Stage 1 is tracked before the choice UI opens. The returned outcome then depends on which of
     * the two result types the agent emits.
     */
    private fun launchBillingFlow(
        activity: Activity,
        payAgent: GoogleIABAgent,
        pd: ProductDetailCompat,
        state: PayFlowState,
        ctx: UserChoiceBillingContext,
        gpbOrder: GoogleOrder,
    ): Observable<PayFlowOutcome> {
        ComboLog.d("[UserChoiceBilling] launching BillingFlow")
        trackUserChoiceBillingStage(1, PayPlat.GoogleUserChoiceBilling.displayName, ctx)

        return payAgent.launchGoogleIABWithUserChoiceBillingObservable(activity, pd)
            .flatMap { result ->
                when (result) {
                    is GoogleIABAgent.UserChoiceBillingResult.GooglePlay -> {
                        handleGooglePlayChoice(payAgent, result, state, gpbOrder)
                    }
                    is GoogleIABAgent.UserChoiceBillingResult.AlternativeBilling -> {
                        handleDeveloperBillingChoice(result, ctx)
                    }
                }
            }
    }

    /**
     * The first tracker argument is fixed at 1. The amount and currency default to the context
     * values, but store_currency always comes from ctx.currency, so stage 2 can report the tier
     * currency next to the store currency. A null productId or storeCountry is sent as an empty
     * string.
     */
    private fun trackUserChoiceBillingStage(stage: Int, billingOption: String, ctx: UserChoiceBillingContext, amount: Int = ctx.amount, currency: String = ctx.currency) {
        MDKOSTracker.trackUserChoiceBilling(
            1,
            stage,
            hashMapOf<String, String>(
                "goods_id" to (host.productId ?: ""),
                "currency" to currency,
                "amount" to amount.toString(),
                "billing_option" to billingOption,
                "store_country" to (ctx.storeCountry ?: ""),
                "store_currency" to ctx.currency
            )
        )
    }

    private fun prepareUserChoiceBillingContext(
        payModel: PayModel,
        state: PayFlowState,
    ): Observable<UserChoiceBillingContext> {
        val payPlatReply = state.listAppPayPlatReply
        // The plat is matched by case-insensitive name, and the first match wins. A null reply,
        // null payPlats or no match all lead to the same reported failure and error.
        val payPlatInfo = payPlatReply?.payPlats?.find {
            it.name.equals(PayPlat.GoogleUserChoiceBilling.displayName, ignoreCase = true)
        } ?: run {
            host.reportClient.reportFailure(
                "UserChoiceBillingCreateOrder", null,
                "UserChoiceBilling: google_user_choice_billing plat not found in pay_plats"
            )
            return Observable.error<UserChoiceBillingContext>(
                OSException("google_user_choice_billing plat not found in pay_plats")
            )
        }

        // This checks state.skuDetails, which is separate from the value taken from
        // skuDetailsObservable. Without it the context would be built with no pricing source.
        if (state.skuDetails == null) {
            MDKOSTracker.trackListAppPayPlat(1, 2)
            host.reportClient.reportFailure(
                "UserChoiceBillingCreateOrder", null,
                "UserChoiceBilling: skuDetails not available for pricing"
            )
            return Observable.error<UserChoiceBillingContext>(
                OSException("UserChoiceBilling: skuDetails not available")
            )
        }

        // The context captures host.amount and host.currency as they are at this moment. Later
        // changes to the host on the alternative branch do not change these captured values.
        return Observable.just(
            UserChoiceBillingContext(
                payModel = payModel,
                payPlatInfo = payPlatInfo,
                amount = host.amount,
                currency = host.currency.orEmpty(),
                storeCountry = state.storeCountry,
                displayMode = payPlatReply?.displayMode,
                showOrderList = payPlatReply?.showOrderList ?: false,
                showNotice = payPlatReply?.showNotice ?: false,
                payPlatNames = payPlatReply?.payPlats?.map { it.name }
                    ?: listOf(PayPlat.GoogleUserChoiceBilling.displayName)
            )
        )
    }

    private fun createUserChoiceBillingOrder(ctx: UserChoiceBillingContext): Observable<GoogleOrder> {
        host.reportClient.reportStarting(
            "CreateOrder",
            "Creating GPB order for UCB before Google choice UI"
        )

        // The pre-order parameters and code 2 select the Google Play order. Only googleOrder is
        // kept from the pipeline result, and no success is reported here.
        val orderParams = host.getOrderParamsForGpbPreOrder(ctx.payModel)
        return host.createOrder(ctx.payModel, orderParams, 2)
            .map { pipelineResult ->
                pipelineResult.googleOrder
            }
    }

    private fun handleGooglePlayChoice(
        payAgent: GoogleIABAgent,
        result: GoogleIABAgent.UserChoiceBillingResult.GooglePlay,
        state: PayFlowState,
        gpbOrder: GoogleOrder,
    ): Observable<PayFlowOutcome> {
        ComboLog.d(
            "[UserChoiceBilling] choice result: GooglePlay purchases=${result.purchases.size}"
        )
        // The pre-created order is stored on the shared state and then passed on, so the purchases
        // are finished against the order made before the choice UI rather than a new one.
        state.googleOrder = gpbOrder
        val googlePlayFlow = GooglePlayBillingFlow(host)
        // The emitted order number becomes the GooglePlayBillingFinished outcome.
        return googlePlayFlow
            .finishExistingGoogleOrder(payAgent, result.purchases, state.googleOrder)
            .map { orderNo -> PayFlowOutcome.GooglePlayBillingFinished(orderNo) }
    }

    /**
     * Developer billing needs the plat's price tier. Without it, the failure is reported and an
     * error is returned before any order is created.
     */
    private fun handleDeveloperBillingChoice(
        result: GoogleIABAgent.UserChoiceBillingResult.AlternativeBilling,
        ctx: UserChoiceBillingContext,
    ): Observable<PayFlowOutcome> {
        val externalTransactionToken = result.details.externalTransactionToken
        ComboLog.d(
            "[UserChoiceBilling] choice result: AlternativeBilling " +
                "tokenLen=${externalTransactionToken.length}, products=${result.details.products.size}"
        )
        val priceTier = ctx.payPlatInfo.priceTier ?: run {
            host.reportClient.reportFailure(
                "UserChoiceBillingCreateOrder", null,
                "UserChoiceBilling: price_tier is null for developer billing plat ${ctx.payPlatInfo.name}"
            )
            return Observable.error(
                OSException("UserChoiceBilling: price_tier is null for developer billing")
            )
        }
        // The host's shared amount and currency are replaced with the tier values before the order
        // is created. They stay replaced even if the order later fails.
        host.currency = priceTier.currency
        // The price string is parsed as a whole number, so "499" becomes 499 while "4.99" fails to
        // parse and becomes 0.
        host.amount = priceTier.price.toIntOrNull() ?: 0

        // A null orderNo is passed on as an empty string. The cashier URL is built, and stage 2 is
        // tracked, only after the order succeeds.
        return createDeveloperBillingOrder(ctx, externalTransactionToken, priceTier)
            .map<PayFlowOutcome> { order ->
                val cashierUrl = buildCashierUrl(
                    ctx,
                    priceTier,
                    order.jwt,
                    order.orderNo ?: "",
                    order.cluster
                )
                ComboLog.d(
                    "[UserChoiceBilling] Cashier URL built (len=${cashierUrl.length})"
                )
                // Stage 2 uses the tier amount and currency just written to the host, not the
                // values captured in the context.
                trackUserChoiceBillingStage(2, PayPlat.GoogleUserChoiceBilling.displayName, ctx, host.amount, priceTier.currency)
                PayFlowOutcome.ReadyToLaunchUserChoiceBilling(
                    cashierUrl,
                    ctx.displayMode
                )
            }
            .onErrorResumeNext { error ->
                ComboLog.d(
                    "[UserChoiceBilling] UCB developer billing createOrder failed: ${error.message}"
                )
                // The error is only logged and then re-emitted unchanged, so the subscriber still
                // receives the original failure.
                Observable.error<PayFlowOutcome>(error)
            }
    }

    /**
     * The order uses the GlobalPaymentPC plat, the price tier, the external transaction token and
     * the store country, with code 18. The order entity is returned for building the cashier URL.
     */
    private fun createDeveloperBillingOrder(
        ctx: UserChoiceBillingContext,
        externalTransactionToken: String,
        priceTier: PriceTier,
    ): Observable<CreateOrderEntity> {
        host.reportClient.reportStarting(
            "UserChoiceBillingCreateOrder",
            "Creating developer billing order for UCB"
        )

        val orderParams = host.getOrderParamsForUserChoiceBilling(
            ctx.payModel,
            PayPlat.GlobalPaymentPC,
            priceTier,
            externalTransactionToken,
            ctx.storeCountry
        )

        return host.createOrder(ctx.payModel, orderParams, 18)
            .map { pipelineResult ->
                val ceEntity = pipelineResult.createOrderEntity
                // The success report includes the order number, which may be null here.
                host.reportClient.reportSuccess(
                    "UserChoiceBillingCreateOrder",
                    "UCB developer billing createOrder succeeded",
                    "orderNo=${ceEntity.orderNo}"
                )
                ceEntity
            }
            .doOnError { error ->
                host.reportClient.reportFailure(
                    "UserChoiceBillingCreateOrder", error,
                    "UCB developer billing createOrder failed: "
                )
            }
    }

    /**
     * The cashier URL combines the tier pricing, host product data, account, language, order JWT,
     * order number and lifecycle id. The cluster and plat names returned by the developer billing
     * order are passed to the URL builder.
     */
    private fun buildCashierUrl(
        ctx: UserChoiceBillingContext,
        priceTier: PriceTier,
        jwt: String,
        orderNo: String,
        ucbCluster: String,
    ): String {
        val lang = SdkConfig.getInstance().lang
        val userData = AccountUtils.getAccountInfo4Pay()
        // With no account info, an empty uid is sent as the account.
        val account = userData?.uid ?: ""
        val businessParam = hashMapOf("account" to account)
        val appendInfo = LifecycleIdHelper.getPaymentLifecycleId()

        val goodsParams = WebCheckoutUrlBuilder.buildGoodsParams(
            priceTier.price,
            priceTier.currency,
            host.productId,
            host.productName,
            host.priceTier
        )

        // toMutableMap gives the signer its own copy, so the map later passed to
        // buildPaymentParamsJson is not changed by signing. Only the goods parameters are signed;
        // the business and order fields are not.
        val sign = HttpCompleteUtils.generateSign(goodsParams.toMutableMap())
        val redirectUrl = WebCheckoutUrlBuilder.getRedirectUrl()

        val paramsJson = WebCheckoutUrlBuilder.buildPaymentParamsJson(
            sign, lang, goodsParams, businessParam, jwt, orderNo, appendInfo,
            redirectUrl, ctx.showOrderList, ctx.showNotice
        )

        return WebCheckoutUrlBuilder.buildExternalCashierUrl(paramsJson, ucbCluster, ctx.payPlatNames)
    }

    /**
     * An immutable snapshot passed from context preparation through to order creation and URL
     * building. Its amount and currency are the host values taken before the choice, not the tier
     * values.
     */
    private data class UserChoiceBillingContext(
        val payModel: PayModel,
        val payPlatInfo: PayPlatInfo,
        val amount: Int,
        val currency: String,
        val storeCountry: String?,
        val displayMode: String?,
        val showOrderList: Boolean,
        val showNotice: Boolean,
        val payPlatNames: List<String>,
    )
}
