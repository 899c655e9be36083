package com.mitano.social;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.mitano.social";
  public static final String BUILD_TYPE = "release";
}
