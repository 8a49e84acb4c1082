/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here;
 * its crash service is not here either): keeps in memory what the app hands it (custom keys,
 * log lines, the user id, recorded exceptions as unsent reports, the collection flag) and
 * prints each as a "* " line.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final Map<String, Object> keys = new LinkedHashMap<>();
    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> unsentReports = new ArrayList<>();
    public String userId;
    /** null until the app sets it. */
    public Boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, int value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, long value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, float value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, double value) {
        putKey(key, value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        print("setUserId " + id);
    }

    public synchronized void log(String message) {
        logs.add(message);
        print("log " + message);
    }

    public synchronized void recordException(Throwable throwable) {
        unsentReports.add(throwable);
        print("recordException " + throwable);
    }

    public synchronized void deleteUnsentReports() {
        print("deleteUnsentReports " + unsentReports.size());
        unsentReports.clear();
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        print("setCrashlyticsCollectionEnabled " + enabled);
    }

    private synchronized void putKey(String key, Object value) {
        keys.put(key, value);
        print("setCustomKey " + key + " = " + value + " (" + value.getClass().getSimpleName() + ")");
    }

    private static void print(String line) {
        System.out.println("* FirebaseCrashlytics." + line);
    }
}
