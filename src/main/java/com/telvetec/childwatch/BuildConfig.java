package com.telvetec.childwatch;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.telvetec.aqsw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "RUANAN";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "1.0";
}
