package com.calbeza.ashes;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.ashes";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
