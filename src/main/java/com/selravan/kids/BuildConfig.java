package com.selravan.kids;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selravan.kidsys.locawatch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 41100;
  public static final String VERSION_NAME = "4.1.1";
  // Fields from default config.
  public static final boolean DOWEAR = true;
  public static final String COMPANY = "示例公司";
  public static final String AUTH_TYPE = "99";
  public static final String LICENCE = "YOUR_LICENCE_KEY";
  public static final String API_URL = "http://203.0.113.10/serviceapi";
  public static final int GUIDE_VERSION = 1;
  public static final String SYSCHANNEL = "示例公司-Kidsafe+-海外环境";
  public static final String CHANNEL = "";
  public static final boolean LogDebug = false;
}
