package com.renvonia.ivtftble;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.renvonia.ivtft";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21000;
  public static final String VERSION_NAME = "2.1.0";
  public static final boolean isDebug =false;
}
