/*
 * Stand-in for MobSDK, the core of the ShareSDK share library (not served here). It keeps the
 * application and follows which activity is in front, so that the ShareSDK stand-in can hand a
 * share over from it.
 */
package com.mob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MobSDK {
    private static Context context;
    /** The resumed activities, the one in front last. */
    private static final List<Activity> resumed = new ArrayList<>();

    /** Told once the user's answer to the privacy policy has been taken. */
    public interface PolicyGrantCallback {
        void onComplete(Boolean granted);
    }

    public static synchronized void init(Context ctx, String appKey, String appSecret) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("MobSDK needs an app key and an app secret");
        }
        if (context == ctx.getApplicationContext()) {
            return;
        }
        context = ctx.getApplicationContext();
        resumed.clear();
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override public void onActivityStarted(Activity activity) {
            }

            @Override public void onActivityResumed(Activity activity) {
                resumed.remove(activity);
                resumed.add(activity);
            }

            @Override public void onActivityPaused(Activity activity) {
                resumed.remove(activity);
            }

            @Override public void onActivityStopped(Activity activity) {
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void submitPolicyGrantResult(boolean granted, PolicyGrantCallback callback) {
        if (callback != null) {
            callback.onComplete(granted);
        }
    }

    public static Context getContext() {
        return context;
    }

    /** The activity in front, or null while the app is in the background. */
    public static Activity getResumedActivity() {
        return resumed.isEmpty() ? null : resumed.get(resumed.size() - 1);
    }
}
