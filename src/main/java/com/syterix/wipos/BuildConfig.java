package com.syterix.wipos;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.syterix.wipos.dev";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "3.1-dev";
  public static final boolean IS_DEV_BUILD = true;
  public static final boolean IS_ROLLING_BUILD = false;
  public static final String OTA_BUCKET = "app-updates-dev";
  public static final int OTA_VERSION_CODE = 1000009;
  public static final String SUPABASE_ANON_KEY = "YOUR_SUPABASE_ANON_KEY";
  public static final int VERSION_CODE = 75;
}
