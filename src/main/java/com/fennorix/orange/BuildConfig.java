package com.fennorix.orange;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fennorix.orange.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "slim";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "3.1.0";
  public static final boolean IS_DEBUG = false;
  public static final boolean IS_LICENSED = false;
}
