package com.landaRen.support.utils;

import java.util.IllegalFormatException;

public final class StringUtils {
    private StringUtils() {
    }

    /** format with args, or format itself where the two don't fit (a translation's slip). */
    public static String safeFormat(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            LogUtils.e("bad format: " + format, e);
            return format;
        }
    }
}
