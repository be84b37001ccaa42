package com.taldavia.taldavia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taldavia.appoftheday2015";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "international";
  public static final int VERSION_CODE = 239;
  public static final String VERSION_NAME = "2.14.1";
  public static final boolean FAST_APP_OPEN_ENABLED = false;
  public static final String GIT_SHA = "aa39bf5";
}
