package com.landaren.combo.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The app's settings for the SDK (asset combo_config.json). Url ids name the SDK's server
 * endpoints: "urls" maps each id to a path under the server's base URL, which is "base_url",
 * or the system property ConfigCenter.SERVER_PROPERTY where set.
 */
public class ComboConfig {
    private final JsonObject json;

    ComboConfig(JsonObject json) {
        this.json = json;
    }

    public boolean isOversea() {
        return "os".equals(getArea());
    }

    public String getArea() {
        return string("area");
    }

    public int getAppId() {
        return json.has("app_id") ? json.get("app_id").getAsInt() : 0;
    }

    public String getGame() {
        return string("game");
    }

    public String getGameBiz() {
        return string("game_biz");
    }

    public String getAppKey() {
        return string("app_key");
    }

    public int getChannelId() {
        return json.has("channel_id") ? json.get("channel_id").getAsInt() : 0;
    }

    public String getComboVersion() {
        return string("combo_version");
    }

    public String getGameVersion() {
        return string("game_version");
    }

    public String getLanguage() {
        return string("language");
    }

    /** The base URL of the SDK's server, ending in "/". */
    public String baseUrl() {
        String base = System.getProperty(ConfigCenter.SERVER_PROPERTY);
        if (base == null || base.isEmpty()) {
            base = string("base_url");
        }
        return base.endsWith("/") ? base : base + "/";
    }

    /** The full URL of url id urlId; an id the config lacks is an IllegalArgumentException. */
    public String url(String urlId) {
        JsonObject urls = json.getAsJsonObject("urls");
        JsonElement path = urls == null ? null : urls.get(urlId);
        if (path == null) {
            throw new IllegalArgumentException("no url id " + urlId);
        }
        String p = path.getAsString();
        return baseUrl() + (p.startsWith("/") ? p.substring(1) : p);
    }

    String string(String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    JsonObject json() {
        return json;
    }
}
