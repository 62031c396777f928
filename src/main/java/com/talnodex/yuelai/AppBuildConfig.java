/*
 * Build-time constants for the application: a release build with debugging off, version code 28
 * and version name 1.2.9.
 */
package com.talnodex.yuelai;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.2.9";
}
