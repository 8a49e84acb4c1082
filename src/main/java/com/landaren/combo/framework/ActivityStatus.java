/*
 * Lists the two activity events that LifecycleManager passes to its observers. ActivityResultData
 * holds the three values of an activity result. Those values are fixed when it is built.
 */
package com.landaren.combo.framework;

import android.content.Intent;

/** What happened to the game's activity, as LifecycleManager tells its observers. */
public enum ActivityStatus {
    ON_RESUME,
    ON_ACTIVITY_RESULT;

    /**
     * Each enum constant is a single instance for the whole process. So this field is one slot per
     * constant, shared by every reader, not a new value per event.
     */
    private ActivityResultData activityResultData;

    /** The result that ON_ACTIVITY_RESULT brings. */
    public ActivityResultData getActivityResultData() {
        return activityResultData;
    }

    /**
     * Immutable: the three values are set once in the constructor. No check rejects a null Intent.
     */
    public static class ActivityResultData {
        private final int requestCode;
        private final int resultCode;
        private final Intent data;

        public ActivityResultData(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Intent getData() {
            return data;
        }
    }
}
