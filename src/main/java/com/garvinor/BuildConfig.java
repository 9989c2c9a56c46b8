package com.garvinor;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.garvinor.sl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sl";
  public static final int VERSION_CODE = 900;
  public static final String VERSION_NAME = "9.0.0";
  public static final int DB_VERSION = 22;
}
