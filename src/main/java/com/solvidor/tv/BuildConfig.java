package com.solvidor.tv;

/**
 * Automatic configuration for debug and release builds.
 */
public final class BuildConfig {
    public static final boolean USE_LOCAL_BACKEND_OVERRIDE = false;

    public static final String LOCAL_DEVICE_API_BASE_URL = "http://172.20.66.201:3000/";
    public static final String LOCAL_EMULATOR_API_BASE_URL = "http://10.0.2.2:3000/";
    public static final String PRODUCTION_API_BASE_URL = "https://api.example/";

    public static final String APPLICATION_ID = "com.solvidor.tv";
    public static final String APP_NAME_EN = "Al Jabali TV";
    public static final String APP_NAME_AR = "الجبلي TV";
    public static final String VERSION_NAME = "1.0.6";
    public static final int VERSION_CODE = 1103;
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final int EXTERNAL_PLAYER_MIN_VERSION_CODE = 8;

    public static final String MOBILE_CLIENT_SHARED_SECRET = "";

    public static final String EXTERNAL_PLAYER_STORE_PACKAGE_ID = "com.aljabali.player";
    public static final String EXTERNAL_PLAYER_STORE_URL =
            "https://play.google.com/store/apps/details?id=com.aljabali.player";
}
