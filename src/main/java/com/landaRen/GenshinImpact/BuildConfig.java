package com.landaRen.GenshinImpact;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.landaRen.GenshinImpact";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1038;
    public static final String VERSION_NAME = "5.8.0_35245262_35356052";
}
