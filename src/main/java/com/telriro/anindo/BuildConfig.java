package com.telriro.anindo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.telriro.korindo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "korindo";
    public static final int VERSION_CODE = 25;
    public static final String VERSION_NAME = "1.0.11";
}
