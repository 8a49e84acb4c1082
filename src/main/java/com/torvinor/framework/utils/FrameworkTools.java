package com.torvinor.framework.utils;

public final class FrameworkTools {
    private FrameworkTools() {
    }

    /** The string's integer value, or fallback when it is null or no integer. */
    public static int stringToIntSafely(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
