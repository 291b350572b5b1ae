package com.calbeza.sportsbook;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.exampleWrapper.Example_Application";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final boolean ENABLE_ANALYTICS = false;
    public static final boolean ENABLE_LOGGING = false;
    public static final String FLAVOR = "row";
    public static final int VERSION_CODE = 804400;
    public static final String VERSION_NAME = "8.0.44.00-row";
}
