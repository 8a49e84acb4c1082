package com.landaren.combo.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.landaren.combo.config.ComboConfig;
import com.landaren.combo.config.ConfigCenter;
import com.torvinor.openapi.ComboApplication;

import java.util.UUID;

/**
 * What the SDK knows of itself, the app and the game: the environment (env, app id and key),
 * the game's caller info (version, language), the channel, the client type and this device's
 * id. Kotlin code reads the fields (SDKInfo.envInfo) or the getters (SDKInfo.getEnvInfo()),
 * Java code goes through INSTANCE. The app's config gives the starting values.
 */
public final class SDKInfo {
    public static final SDKInfo INSTANCE = new SDKInfo();

    /** Android. */
    public static int clientType = 2;
    public static String comboVersion;
    public static int channelId;
    public static EnvInfo envInfo;
    public static CallerInfo callerInfo;

    private static final String DEVICE_PREFS = "combo_device";
    private static String deviceId;

    static {
        ComboConfig config = ConfigCenter.INSTANCE.currentConfig();
        comboVersion = config.getComboVersion();
        channelId = config.getChannelId();
        envInfo = new EnvInfo();
        envInfo.appId = config.getAppId();
        envInfo.appKey = config.getAppKey();
        callerInfo = new CallerInfo();
        callerInfo.gameVersion = config.getGameVersion();
        callerInfo.language = config.getLanguage();
    }

    private SDKInfo() {
    }

    public static EnvInfo getEnvInfo() {
        return envInfo;
    }

    public static CallerInfo getCallerInfo() {
        return callerInfo;
    }

    public static int getChannelId() {
        return channelId;
    }

    public static String game() {
        return ConfigCenter.INSTANCE.currentConfig().getGame();
    }

    /** This device's id, made once and kept in the app's preferences. */
    public static synchronized String deviceId() {
        if (deviceId == null) {
            SharedPreferences prefs = ComboApplication.getContext()
                    .getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    public static class EnvInfo {
        public int env;
        public int appId;
        public String appKey;

        public int getEnv() {
            return env;
        }

        public int getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }
    }

    public static class CallerInfo {
        public String gameVersion;
        public String language;

        public String getGameVersion() {
            return gameVersion;
        }

        public String getLanguage() {
            return language;
        }
    }
}
