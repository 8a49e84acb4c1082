/*
 * Routes analytics commands to a plugin implementing IAdReport. init loads PluginImpl by class
 * name through reflection and hands it the activity held in SDKConfig. invoke then matches cmd
 * against Const.FuncName, parses msg as JSON where needed and forwards the values, turning JSON
 * objects into Bundles through jsonToBundle. invoke needs init to have set plugin first.
 */
package com.landaren.combo.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvinor.framework.base.BaseModule;
import com.torvinor.framework.base.SDKConfig;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advertise analysis module
 */
public class AdvertiseModule extends BaseModule {

    public static AdvertiseModule INSTANCE = new AdvertiseModule();
    /**
     * Set only by init; stays null if the reflective load fails.
     */
    private IAdReport plugin;

    private AdvertiseModule() {
    }

    @Override
    public void init() {
        try {
            // Needs the exact fully qualified class name and a public no-argument constructor. The
            // three caught exceptions are only printed, leaving plugin null.
            plugin = (IAdReport) Class.forName("com.landaren.combo.ad.PluginImpl").newInstance();
            plugin.initAnalysis(SDKConfig.Companion.getInstance().activity);
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String invokeReturn(String cmd, String msg) {
        return null;
    }

    @Override
    public void invoke(String cmd, String msg) {
        try {
            switch (cmd) {
                // msg must hold a string "event"; "ext" is optional and a missing one yields an
                // empty Bundle. A missing "event" throws JSONException, which the catch prints,
                // and nothing is logged.
                case Const.FuncName.LOG_EVENT:
                    JSONObject json = new JSONObject(msg);
                    String eventName = json.getString("event");
                    JSONObject ext = json.optJSONObject("ext");
                    plugin.logEvent(eventName, jsonToBundle(ext));
                    break;
                case Const.FuncName.SET_COLLECTION_ENABLE:
                    // Only the exact string "1" enables collection; "0", "true", empty or null
                    // disable it.
                    boolean enable = "1".equals(msg);
                    plugin.setCollectionEnable(enable);
                    break;
                case Const.FuncName.SET_DEFAULT_PARAMETERS:
                    // Null or empty msg passes null rather than an empty Bundle.
                    if (TextUtils.isEmpty(msg)) {
                        plugin.setDefaultEventParameters(null);
                    } else {
                        JSONObject parameters = new JSONObject(msg);
                        plugin.setDefaultEventParameters(jsonToBundle(parameters));
                    }
                    break;

                case Const.FuncName.SET_USER_ID:
                    plugin.setUserId(msg);
                    break;
                case Const.FuncName.SET_USER_PROPERTY:
                    // For example, {"name":"tier","property":"gold"} calls setUserProperty("tier",
                    // "gold").
                    JSONObject userProperty = new JSONObject(msg);
                    String name = userProperty.getString("name");
                    String value = userProperty.getString("property");
                    plugin.setUserProperty(name, value);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void moduleCall(String fromModuleName, String funcName, String params) {
    }

    @Override
    public String moduleCallReturn(String funcName, String params) {
        return null;
    }

    /**
     * Copies a JSONObject into a Bundle key by key, recursing into nested objects; null gives an
     * empty Bundle. For example, {"a":1,"b":2.5,"c":{"d":true}} gives int a=1, double b=2.5 and a
     * nested Bundle c with d=true.
     */
    private Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, jsonToBundle((JSONObject) value));
            } else if (value == null) {
                continue;
            } else if (value instanceof Number) {
                if (value instanceof Integer)
                    bundle.putInt(key, (int) value);
                else if (value instanceof Long)
                    bundle.putLong(key, (long) value);
                else if (value instanceof Float)
                    bundle.putFloat(key, (float) value);
                else
                    bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else {
                // Anything else, such as a JSONArray or JSONObject.NULL, is stored as its toString
                // text, so a JSON null becomes the string "null".
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    @Override
    public void setDevParams(String extension) {
    }

    /**
     * These lifecycle callbacks, like setDevParams and the module-call hooks, do nothing or return
     * null. The module acts only in init and invoke.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onBackPressed() {

    }


    @Override
    public void appOnCreate(Application application) {

    }


    @Override
    public void attachBaseContext(Context base, String userAgent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
