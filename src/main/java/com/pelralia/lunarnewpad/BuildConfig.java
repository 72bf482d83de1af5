package com.pelralia.lunarnewpad;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.pelralia.lunarnewpad";
  public static final String BUILD_TYPE = "debug";
  public static final String URL = "http://api.example";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1.2";
}
