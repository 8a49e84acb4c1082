package com.torvinor.framework.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * An old-style SDK module. FrameworkHandler hands it the game's calls whose names carry its
 * prefix, the calls of other modules, and the app's and the game activity's lifecycle.
 */
public abstract class BaseModule {
    /** Called once the game's activity is created (SDKConfig holds it then). */
    public abstract void init();

    public abstract void setDevParams(String params);

    public abstract void attachBaseContext(Context base, String params);

    public abstract void appOnCreate(Application application);

    /** A game call without an answer of its own (the module answers through FrameworkHandler). */
    public abstract void invoke(String funcName, String params);

    /** A game call that returns its answer. */
    public abstract String invokeReturn(String funcName, String params);

    /** A call from another module. */
    public abstract void moduleCall(String fromModuleName, String funcName, String params);

    public abstract String moduleCallReturn(String funcName, String params);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onRestart();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent intent);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onBackPressed();

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
