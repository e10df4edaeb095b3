package com.jalmeza.cr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.jalmeza.cr";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "0.11 (OLD)-brilliant-0.11 (OLD)";
}
