package com.landaren.combo.crash;

import android.app.Application;

/**
 * Crash reporting backend used by CrashReportModule through reflection.
 */
public interface ICrashReport {

    /**
     * init the crash report
     */
    void initCrashReporter(Application application);

    /**
     * add custom values to report
     *
     * @param key         the key for the custom value
     * @param valueObject the value to associate with this key
     */
    void setCustomKey(String key, Object valueObject);

    /**
     * user specific ID
     */
    void setUserId(String uid);

    /**
     * append a message to the crash log
     */
    void appendLog(String msg);

    /**
     * Records a caught exception.
     */
    void recordException(Exception ex);

    /**
     * Drops reports still waiting to be sent.
     */
    void deleteUnsentReports();

    /**
     * Turns crash collection on or off.
     */
    void enableReport(boolean enable);
}
