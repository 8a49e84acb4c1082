/*
 * Stand-in for the update-notice library that the launcher starts: it would ask its update
 * server whether a newer build of the app is out and nag the player. That server is not here,
 * so the stand-in shows nothing.
 */
package com.niceapk.nag;

import android.app.Activity;
import android.util.Log;

public final class UpdateNotice {
    private UpdateNotice() {
    }

    public static void Start(Activity activity) {
        Log.i("UpdateNotice", "no update server; nothing to show over " + activity.getLocalClassName());
    }
}
