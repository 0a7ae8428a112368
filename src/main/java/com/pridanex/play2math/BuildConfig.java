package com.pridanex.play2math;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.pridanex.play2math";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 32;
    public static final String VERSION_NAME = "1.5.23";
}
