/*
 * Starts the SDK at process start and feeds it the game's activity lifecycle. attachBaseContext
 * keeps the base context, registers the modules (old-style with FrameworkHandler, the rest with
 * ComboInternal) and passes the context on. onCreate swaps in the application context, starts both
 * frameworks and listens to every activity. Only the game activity's events are forwarded, and it
 * is set on SDKConfig before FrameworkHandler.init. currentActivity follows whichever activity was
 * last created or resumed.
 */
package com.torvinor.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dalvivex.sdk.platform.module.login.AccountModule;
import com.landaren.combo.account.os.OSChannelModule;
import com.landaren.combo.ad.AdvertiseModule;
import com.landaren.combo.ad.AnalyticsReporter;
import com.landaren.combo.crash.CrashReportModule;
import com.landaren.combo.crash.FirebaseCrashlyticsReporter;
import com.landaren.combo.framework.ActivityStatus;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.framework.LifecycleManager;
import com.torvinor.forMDKOS.module.implementation.GooglePayModule;
import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.module.passport.platform.os.PassportPlatformOSDispatcher;
import com.torvinor.module.passport.platform.os.PassportPlatformOSModule;
import com.torvinor.module.push.PushModule;
import com.torvinor.module.share.ShareModule;

/**
 * The app's Application: keeps the context and the activity in front for the SDK modules,
 * registers the modules of both kinds and starts them, and hands the game activity's lifecycle
 * to the old-style ones.
 */
public class ComboApplication extends Application {
    /**
     * Static so modules can read it without an Application reference; it holds the base context
     * until onCreate replaces it.
     */
    private static Context context;
    /**
     * Cleared only when the activity it holds is destroyed; another activity's destruction leaves
     * it.
     */
    private static Activity currentActivity;
    /** The game's activity: the first one created (again after it is destroyed). */
    private Activity gameActivity;
    /**
     * Marks that the game activity has stopped at least once, so its next start is a restart;
     * reset when it is destroyed.
     */
    private boolean gameStopped;

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The SDK's modules, one line each: an old-style module under the name that prefixes its
     * calls ("push" owns "push_*"), a new-style one under its module name with its dispatcher.
     */
    private static void registerModules() {
        FrameworkHandler.getInstance().register("push", PushModule.INSTANCE);
        FrameworkHandler.getInstance().register("share", ShareModule.INSTANCE);
        ComboInternal.INSTANCE.register("ugc", com.landaren.combo.ugc.UgcModule.INSTANCE,
                com.landaren.combo.ugc.UgcModule.Dispatcher.INSTANCE);
        FrameworkHandler.getInstance().register("crash", CrashReportModule.INSTANCE);
        FrameworkHandler.getInstance().register("ad", AdvertiseModule.INSTANCE);
        ComboInternal.INSTANCE.register("crashlytics", FirebaseCrashlyticsReporter.INSTANCE, FirebaseCrashlyticsReporter.Dispatcher.INSTANCE);
        ComboInternal.INSTANCE.register("analytics", AnalyticsReporter.INSTANCE, AnalyticsReporter.Dispatcher.INSTANCE);
        ComboInternal.INSTANCE.register("passport_os", PassportPlatformOSModule.INSTANCE, PassportPlatformOSDispatcher.INSTANCE);
        ComboInternal.INSTANCE.register(OSChannelModule.PAY_MODULE, GooglePayModule.INSTANCE, null);
        ComboInternal.INSTANCE.register(OSChannelModule.NAME, OSChannelModule.INSTANCE, OSChannelModule.Dispatcher.INSTANCE);
        ComboInternal.INSTANCE.register("account", AccountModule.INSTANCE, AccountModule.Dispatcher.INSTANCE);
        ComboInternal.INSTANCE.register("notice", com.torvinor.module.notice.NoticeModule.INSTANCE, com.torvinor.module.notice.NoticeModule.Dispatcher.INSTANCE);
        ComboInternal.INSTANCE.register("watermark", com.torvinor.module.watermark.WaterMarkModule.INSTANCE, null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = base;
        // Modules are registered before the framework's attachBaseContext runs, and before
        // onCreate.
        registerModules();
        FrameworkHandler.getInstance().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context replaces the base context for the rest of the process.
        context = getApplicationContext();
        FrameworkHandler.getInstance().appOnCreate(this);
        ComboInternal.INSTANCE.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
                // Only the first activity since start, or since the game activity was destroyed,
                // becomes the game activity; in the second case FrameworkHandler.init runs again.
                if (gameActivity == null) {
                    gameActivity = activity;
                    SDKConfig.Companion.getInstance().activity = activity;
                    FrameworkHandler.getInstance().init();
                }
            }

            @Override public void onActivityStarted(Activity activity) {
                if (activity == gameActivity) {
                    // onRestart precedes onStart only after a stop, matching the activity's own
                    // order; the first start calls onStart alone.
                    if (gameStopped) {
                        FrameworkHandler.getInstance().onRestart();
                    }
                    FrameworkHandler.getInstance().onStart();
                }
            }

            @Override public void onActivityResumed(Activity activity) {
                // Resume sets it again, so returning to an earlier activity makes it current once
                // more.
                currentActivity = activity;
                if (activity == gameActivity) {
                    FrameworkHandler.getInstance().onResume();
                    LifecycleManager.INSTANCE.onActivityStatus(ActivityStatus.ON_RESUME);
                }
            }

            @Override public void onActivityPaused(Activity activity) {
                if (activity == gameActivity) {
                    FrameworkHandler.getInstance().onPause();
                }
            }

            @Override public void onActivityStopped(Activity activity) {
                if (activity == gameActivity) {
                    gameStopped = true;
                    FrameworkHandler.getInstance().onStop();
                }
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (activity == gameActivity) {
                    FrameworkHandler.getInstance().onSaveInstanceState(outState);
                }
            }

            @Override public void onActivityDestroyed(Activity activity) {
                // Checked first, so destroying a background activity does not clear the one in
                // front.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
                if (activity == gameActivity) {
                    FrameworkHandler.getInstance().onDestroy();
                    // Resetting gameStopped means the next game activity's first start calls
                    // onStart without onRestart.
                    gameActivity = null;
                    gameStopped = false;
                }
            }
        });
    }
}
