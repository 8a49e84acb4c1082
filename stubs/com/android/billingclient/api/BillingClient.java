/*
 * Stand-in for Google Play Billing's BillingClient (the Play store is not here): it connects at
 * once, answers product queries from the store listing below, and answers every purchase as
 * unpaid (USER_CANCELED). Only a test's own call to setTestPurchase makes the next purchase
 * succeed, and only its call to setTestOwned makes an item owned (ITEM_ALREADY_OWNED), which the
 * next purchase query hands back. Listeners are called on the main thread, as the library does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /** The store's listing of this app's in-app products: id, price in micros, currency. */
    private static final Map<String, Object[]> LISTING = new LinkedHashMap<>();

    static {
        LISTING.put("coin_60", new Object[]{990_000L, "USD"});
        LISTING.put("coin_300", new Object[]{4_990_000L, "USD"});
        LISTING.put("coin_300_full", new Object[]{5_990_000L, "USD"});
        LISTING.put("monthly_card", new Object[]{4_990_000L, "USD"});
    }

    private static Purchase testPurchase;
    private static Purchase owned;

    /** For tests only: the next purchase of this product succeeds with it. */
    public static synchronized void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    /** For tests only: the player owns this purchase's product, until a purchase query hands it back. */
    public static synchronized void setTestOwned(Purchase purchase) {
        owned = purchase;
    }

    private static synchronized boolean isOwned(String productId) {
        return owned != null && owned.getProducts().contains(productId);
    }

    private static synchronized List<Purchase> takeOwned() {
        List<Purchase> purchases = new ArrayList<>();
        if (owned != null) {
            purchases.add(owned);
            owned = null;
        }
        return purchases;
    }

    private static synchronized Purchase takeTestPurchase(String productId) {
        Purchase purchase = testPurchase;
        if (purchase == null || !purchase.getProducts().contains(productId)) {
            return null;
        }
        testPurchase = null;
        return purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            Object[] listed = LISTING.get(product.productId);
            if (listed != null) {
                found.add(new ProductDetails(product.productId, (Long) listed[0], (String) listed[1]));
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        boolean itemOwned = isOwned(productId);
        Purchase purchase = itemOwned ? null : takeTestPurchase(productId);
        main.post(() -> {
            if (itemOwned) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned"), null);
            } else if (purchase != null) {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = takeOwned();
        main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }
}
