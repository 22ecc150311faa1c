package com.npaw.youbora.lib6.spotx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.npaw.youbora.lib6.spotx";
  @Deprecated public static final String APPLICATION_ID = "com.npaw.youbora.lib6.spotx";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 6005000;
  public static final String VERSION_NAME = "6.5.0";
}
