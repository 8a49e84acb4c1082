package com.dalvivex.sdk.platform.common.utils;

import com.landaren.combo.language.MultiLangManager;

/** The overseas SDK's texts, by key, in the game's language (the SDK's language table). */
public final class OSTools {
    private OSTools() {
    }

    public static String getString(String key) {
        return MultiLangManager.INSTANCE.getString(key);
    }
}
