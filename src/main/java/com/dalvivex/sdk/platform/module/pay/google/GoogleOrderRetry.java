package com.dalvivex.sdk.platform.module.pay.google;

import com.torvinor.framework.utils.ComboLog;

/**
 * The retry of a Google order whose item the player already owns (billing code 7). The store
 * hands such an item back with the next purchase query; here it is noted in the log.
 */
public final class GoogleOrderRetry {
    public static final GoogleOrderRetry INSTANCE = new GoogleOrderRetry();

    private GoogleOrderRetry() {
    }

    public void retry() {
        ComboLog.w("google order: the item is already owned; it is finished with the next purchase query");
    }
}
