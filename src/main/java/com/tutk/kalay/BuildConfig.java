package com.tutk.kalay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.beltenor.brillcam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "EZVision";
 public static final String VERSION_NAME = "V62.01.001.1912241358";
  public static final int VERSION_CODE = 1912241358;
}
