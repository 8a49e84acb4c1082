/*
 * Converts objects to JSON, and JSON back to maps or typed lists, through one shared Gson. Text
 * that fails to parse gives null instead of throwing.
 */
package com.landaRen.support.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** JSON through Gson; text that does not parse gives null. */
public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toString(Object value) {
        return GSON.toJson(value);
    }

    public static Map<String, Object> toMaps(String json) {
        try {
            // Gson reads a JSON number into an Object-typed map value as a Double, so 5 comes back
            // as 5.0.
            return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> List<T> toList(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
