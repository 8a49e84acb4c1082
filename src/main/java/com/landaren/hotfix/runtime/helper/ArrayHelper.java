package com.landaren.hotfix.runtime.helper;

/** Shared empty argument list for hot-fix dispatches of methods without arguments. */
public final class ArrayHelper {
    public static final Object[] EMPTY = new Object[0];

    private ArrayHelper() {
    }
}
