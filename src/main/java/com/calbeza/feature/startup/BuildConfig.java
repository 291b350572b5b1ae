package com.calbeza.feature.startup;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.calbeza.feature.startup";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "row";

  public static final boolean ENABLED = false;
}
