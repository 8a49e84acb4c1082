/*
 * Routes crash-reporting commands to a plugin implementing ICrashReport. init loads PluginImpl by
 * class name through reflection. invoke then matches cmd against Const.FuncName and forwards msg
 * to the plugin, parsing it as JSON only for custom keys. init does not call initCrashReporter,
 * and invoke needs init to have set plugin first.
 */
package com.landaren.combo.crash;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvinor.framework.base.BaseModule;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportModule extends BaseModule {

    /**
     * Single shared instance; the constructor is private.
     */
    public static CrashReportModule INSTANCE = new CrashReportModule();
    private ICrashReport plugin;

    private CrashReportModule() {
    }

    @Override
    public void init() {
        try {
            // Needs the exact fully qualified class name and a public no-argument constructor. On
            // the listed exceptions the stack trace is printed and plugin stays null.
            plugin = (ICrashReport) Class.forName("com.landaren.combo.crash.PluginImpl").newInstance();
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
                case Const.FuncName.SET_CUSTOM_KEY:
                    // msg must be an object with "key" and "value". For example,
                    // {"key":"level","value":3} calls setCustomKey("level", 3) with an Integer. A
                    // missing field throws JSONException, which is caught below.
                    JSONObject json = new JSONObject(msg);
                    plugin.setCustomKey(json.getString("key"), json.get("value"));
                    break;
                case Const.FuncName.SET_USER_ID:
                    plugin.setUserId(msg);
                    break;
                case Const.FuncName.APPEND_LOG:
                    plugin.appendLog(msg);
                    break;
                case Const.FuncName.ENABLE_REPORT:
                    // Only "1" turns reporting on; any other string turns it off.
                    plugin.enableReport(msg.equals("1"));
                    break;
                case Const.FuncName.DELETE_UNSENT_EVENT:
                    plugin.deleteUnsentReports();
                    break;
                case Const.FuncName.CRASH_IN_JAVA:
                    // Throws a RuntimeException carrying msg. The catch takes only JSONException,
                    // so this escapes invoke, as does an IllegalArgumentException from
                    // setCustomKey.
                    throw new RuntimeException(msg);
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

    @Override
    public void setDevParams(String msg) {
    }

    /**
     * These lifecycle callbacks, like setDevParams and the module-call hooks, are empty.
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
