package app.config3;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.core.ui";
    public static final String BUILD_TYPE = "release";
}
