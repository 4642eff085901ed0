package com.rz.gms;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.rz.gms";
    @Deprecated
    public static final String APPLICATION_ID = "com.rz.gms";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "gmsjava";
    public static final int VERSION_CODE = 117;
    public static final String VERSION_NAME = "1.4.7";

    /**
     * 构建时间，format：yyyyMMddHHmmss
     */
    public static final String BUILD_TIME = "20210802111228";
    public static final String GIT_COMMITID = "72ba8e41e5106bfce2bc1f43f46852b16ac279a9";
    public static final Boolean showConfigureLog = false;
}
