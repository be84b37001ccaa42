package com.taldavia.nativeo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.taldavia.nativeo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "taldaviaProd";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String FLAVOR_product = "taldavia";
  public static final String FLAVOR_status = "prod";
  public static final String ATN_BASE_URL = "http://localhost:8765/nativeo/";
  public static final String ATN_SDK_VERSION = "1.0.27";
  public static final String ATN_TRACKING_URL = "http://localhost:8765/nativeo-tracking/";
}
