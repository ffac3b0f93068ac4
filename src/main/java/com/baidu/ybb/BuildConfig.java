package com.baidu.ybb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brivitor.booster";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mother";
  public static final int VERSION_CODE = 396;
  public static final String VERSION_NAME = "1.4.9";
}
