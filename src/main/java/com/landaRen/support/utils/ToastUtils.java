/*
 * Shows a short toast from any thread. On the main thread it shows at once; on any other thread it
 * is posted to a handler on the main looper.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torvinor.openapi.ComboApplication;

/** Short Android toasts, shown on the main thread. */
public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(Context context, String msg) {
        // A null context, or null or empty text, shows nothing.
        if (context == null || msg == null || msg.isEmpty()) {
            return;
        }
        // The application context is used so that the toast holds no activity.
        Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
        }
    }

    /** A toast over the app. */
    public static void show(String msg) {
        show(ComboApplication.getContext(), msg);
    }
}
