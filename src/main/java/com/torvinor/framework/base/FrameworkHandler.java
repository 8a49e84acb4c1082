package com.torvinor.framework.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.framework.utils.ComboLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins the old-style modules to the game. Each module is registered under a name and owns the
 * game calls whose names start with that name and "_" (module "push" owns "push_add_tags").
 * The handler routes each game call to its owner, hands calls between modules, forwards the
 * app's and the game activity's lifecycle to every module, and sends the modules' answers to
 * the game through the engine's message call.
 */
public class FrameworkHandler {
    /** The game object that receives the answers. */
    public static final String RECEIVER = "ComboSDK";
    public static final String METHOD_CALLBACK = "OnCallback";
    public static final String METHOD_MODULE_CALLBACK = "OnModuleCallback";
    public static final int NO_SUCH_METHOD = -10;

    private static final FrameworkHandler INSTANCE = new FrameworkHandler();

    private final Map<String, BaseModule> modules = new LinkedHashMap<>();

    public static FrameworkHandler getInstance() {
        return INSTANCE;
    }

    public void register(String name, BaseModule module) {
        modules.put(name, module);
    }

    public BaseModule getModule(String name) {
        return modules.get(name);
    }

    /** The module whose prefix the call's name carries, or null. */
    private BaseModule moduleOf(String funcName) {
        for (Map.Entry<String, BaseModule> entry : modules.entrySet()) {
            if (funcName != null && funcName.startsWith(entry.getKey() + "_")) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** A game call; one that no module owns is answered with NO_SUCH_METHOD. */
    public void invoke(String funcName, String params) {
        BaseModule module = moduleOf(funcName);
        if (module == null) {
            ComboLog.w("no module for " + funcName);
            callback(funcName, noSuchMethod(funcName));
            return;
        }
        module.invoke(funcName, params);
    }

    /** A call from module (or the game) fromModuleName to the module registered as toModuleName. */
    public void moduleCall(String fromModuleName, String toModuleName, String funcName, String params) {
        BaseModule module = modules.get(toModuleName);
        if (module == null) {
            ComboLog.w("no module " + toModuleName + " for " + funcName);
            return;
        }
        module.moduleCall(fromModuleName, funcName, params);
    }

    /** Answers the game's call funcName with json. */
    public void callback(String funcName, String json) {
        JsonObject message = new JsonObject();
        message.addProperty("function", funcName);
        message.add("result", parse(json));
        TorviNorActivity.sendMessage(RECEIVER, METHOD_CALLBACK, message.toString());
    }

    /** Answers a call that came from module moduleName on the game's side. */
    public void moduleCallback(String moduleName, String json) {
        JsonObject message = new JsonObject();
        message.addProperty("module", moduleName);
        message.add("result", parse(json));
        TorviNorActivity.sendMessage(RECEIVER, METHOD_MODULE_CALLBACK, message.toString());
    }

    private static com.google.gson.JsonElement parse(String json) {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return new com.google.gson.JsonPrimitive(String.valueOf(json));
        }
    }

    private static String noSuchMethod(String funcName) {
        JsonObject ret = new JsonObject();
        ret.addProperty("ret", NO_SUCH_METHOD);
        ret.addProperty("msg", "no such method: " + funcName);
        return ret.toString();
    }

    // The app's start and the game activity's lifecycle, handed to every module.

    public void attachBaseContext(Context base) {
        for (BaseModule module : modules.values()) {
            module.attachBaseContext(base, null);
        }
    }

    public void appOnCreate(Application application) {
        for (BaseModule module : modules.values()) {
            module.appOnCreate(application);
        }
    }

    public void init() {
        for (BaseModule module : modules.values()) {
            module.init();
        }
    }

    public void onStart() {
        for (BaseModule module : modules.values()) {
            module.onStart();
        }
    }

    public void onRestart() {
        for (BaseModule module : modules.values()) {
            module.onRestart();
        }
    }

    public void onResume() {
        for (BaseModule module : modules.values()) {
            module.onResume();
        }
    }

    public void onPause() {
        for (BaseModule module : modules.values()) {
            module.onPause();
        }
    }

    public void onStop() {
        for (BaseModule module : modules.values()) {
            module.onStop();
        }
    }

    public void onDestroy() {
        for (BaseModule module : modules.values()) {
            module.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (BaseModule module : modules.values()) {
            module.onSaveInstanceState(outState);
        }
    }
}
