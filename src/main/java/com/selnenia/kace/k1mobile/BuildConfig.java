package com.selnenia.kace.k1mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selnenia.kace.k1mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "current";
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "5.0.282";
}
