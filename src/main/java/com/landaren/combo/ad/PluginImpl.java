/*
 * Implements IAdReport on top of FirebaseAnalytics for AdvertiseModule, which creates it
 * reflectively and calls initAnalysis before anything else. initAnalysis stores the analytics
 * instance in mAnalytics. Each of the five forwarding methods the module uses passes straight to
 * that instance, so none of them may run before initAnalysis.
 */
package com.landaren.combo.ad;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.landaren.combo.base.IInvokeCallback;

/**
 * google analysis
 */
public class PluginImpl implements IAdReport {
    /**
     * Null until initAnalysis runs; only that method assigns it.
     */
    private FirebaseAnalytics mAnalytics;

    @Override
    public void initAnalysis(Context activity) {
        // Takes a Context; the module passes the activity held in SDKConfig.
        mAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void logEvent(String event, Bundle bundle) {
        // Passes the Bundle through unchanged; AdvertiseModule builds it with jsonToBundle.
        mAnalytics.logEvent(event, bundle);
    }

    @Override
    public void setDefaultEventParameters(Bundle parameters) {
        mAnalytics.setDefaultEventParameters(parameters);
    }

    @Override
    public void setUserProperty(String name, String value) {
        mAnalytics.setUserProperty(name, value);
    }

    @Override
    public void setUserId(String id) {
        mAnalytics.setUserId(id);
    }

    /**
     * Sets whether analytics collection is enabled for this app on this device.
     *
     * @param enabled true to enable analytics collection, false to disable
     */
    @Override
    public void setCollectionEnable(boolean enabled) {
        mAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    // The rest of IAdReport: the old module calls none of it.
    @Override public void onLogin(String userId) { }
    @Override public void onLogout() { }
    /**
     * Returns null whatever timeout is given.
     */
    @Override public String getFirebaseAppInstanceId(long timeOutSecond) { return null; }
    @Override public void refreshBlacklistConfig(boolean isEnable, int version) { }
    @Override public void checkAndShowConsentBanner(String consentLevel, IInvokeCallback callback) { }
    /**
     * Unlike initAnalysis, this initialiser leaves mAnalytics unset.
     */
    @Override public void init(Application context) { }
    @Override public void setEnvironment(int env) { }
    @Override public void setLanguage(String lang) { }
    @Override public void onGameInitStart() { }
    @Override public void onGameInitSuccess() { }
    @Override public void onGameEnter(String userId, String region) { }
    @Override public void onGameReconnection() { }
    @Override public void onGameExit() { }
}
