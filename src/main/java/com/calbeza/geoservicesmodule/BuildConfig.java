package com.calbeza.geoservicesmodule;

public final class BuildConfig {

  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  public static final boolean IS_TEST_BUILD = false;

  public static final boolean IS_STAGING = false;

  public static final String BUILD_DIGEST = "5f3d254c4508a8e2c1ff9d95fb6a97174f4a5345cc5f5e9aa84d36d72d294409";

  public static final String LIBRARY_PACKAGE_NAME = "com.calbeza.geoservicesmodule";
}
