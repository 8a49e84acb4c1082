/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served here; its
 * analytics service is not here either): keeps in memory the events it collects, the default
 * event parameters, the user properties, the user id and the collection flag, and prints each
 * call as a "* " line. While collection is off, events are not collected.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The collected events, each as "name" or "name Bundle[...]". */
    public final List<String> events = new ArrayList<>();
    public final Map<String, String> userProperties = new LinkedHashMap<>();
    public Bundle defaultEventParameters;
    public String userId;
    public boolean collectionEnabled = true;
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        String event = params == null ? name : name + " " + params;
        if (collectionEnabled) {
            events.add(event);
        }
        print("logEvent " + event + (collectionEnabled ? "" : " (collection off: not collected)"));
    }

    public synchronized void setDefaultEventParameters(Bundle parameters) {
        defaultEventParameters = parameters;
        print("setDefaultEventParameters " + parameters);
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
        print("setUserProperty " + name + " = " + value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        print("setUserId " + id);
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        print("setAnalyticsCollectionEnabled " + enabled);
    }

    /** This app installation's id. */
    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }

    private static void print(String line) {
        System.out.println("* FirebaseAnalytics." + line);
    }
}
