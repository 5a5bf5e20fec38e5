package com.syrivia.apps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syrivia.apps";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "my12win";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.5";
}
