package com.example.fuelmanager;

/**
 * 自动生成的构建配置类
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.example.fuelmanager";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 18;
    public static final String VERSION_NAME = "2.0.8";
}
