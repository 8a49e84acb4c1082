package com.landaRen.GameStateService;

// Automatically generated - do not modify!
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.landaRen.GameStateService";
  public static final String BUILD_TYPE = "release";
  public static final boolean AUTOTEST = false;
  public static final boolean OEMTEST = false;
}
