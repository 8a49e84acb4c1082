/*
 * Implements ICrashReport by forwarding each call to FirebaseCrashlytics.getInstance(), fetched
 * anew every time, so the class keeps no state. initCrashReporter does nothing, so nothing here
 * depends on it being called.
 */
package com.landaren.combo.crash;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PluginImpl implements ICrashReport {
    @Override
    public void initCrashReporter(Application application) {

    }

    /**
     * add custom values to report
     *
     * @param key         the key for the custom value
     * @param valueObject the value to associate with this key
     */
    @Override
    public void setCustomKey(String key, Object valueObject) {
        // Picks the setCustomKey overload that matches the runtime type, so Crashlytics stores the
        // value with its own type. For example, an Integer 3 goes to the int overload and a Double
        // 2.5 to the double one. A null, JSONObject, JSONArray or JSONObject.NULL value falls
        // through to the exception.
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        if (valueObject instanceof Integer) {
            instance.setCustomKey(key, (int) valueObject);
        } else if (valueObject instanceof Boolean) {
            instance.setCustomKey(key, (boolean) valueObject);
        } else if (valueObject instanceof String) {
            instance.setCustomKey(key, (String) valueObject);
        } else if (valueObject instanceof Long) {
            instance.setCustomKey(key, (long) valueObject);
        } else if (valueObject instanceof Float) {
            instance.setCustomKey(key, (float) valueObject);
        } else if (valueObject instanceof Double) {
            instance.setCustomKey(key, (double) valueObject);
        } else {
            throw new IllegalArgumentException("Crashlytics custom value error. Only support int/boolean/String/long/float/double");
        }
    }

    @Override
    public void setUserId(String uid) {
        FirebaseCrashlytics.getInstance().setUserId(uid);
    }

    @Override
    public void appendLog(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }

    @Override
    public void recordException(Exception ex) {
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    @Override
    public void deleteUnsentReports() {
        FirebaseCrashlytics.getInstance().deleteUnsentReports();
    }

    @Override
    public void enableReport(boolean enable) {
        // Receives the flag that CrashReportModule derives from msg being exactly "1".
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enable);
    }
}
