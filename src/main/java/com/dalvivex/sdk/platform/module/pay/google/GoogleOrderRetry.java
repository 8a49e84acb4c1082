package com.dalvivex.sdk.platform.module.pay.google;

/**
 * The retry of a Google order whose item the player already owns (billing code 7): the billing
 * error that follows does not end the order; its pay client pays it with the owned purchase that
 * the store hands back (GooglePayClient.launchBillingFlow).
 */
public final class GoogleOrderRetry {
    public static final GoogleOrderRetry INSTANCE = new GoogleOrderRetry();
    private boolean asked;

    private GoogleOrderRetry() {
    }

    public synchronized void retry() {
        asked = true;
    }

    /** Whether the billing error at hand is retried; asks once for each retry. */
    public synchronized boolean takeRetry() {
        boolean retry = asked;
        asked = false;
        return retry;
    }
}
