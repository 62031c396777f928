/*
 * Build-time constants for this library: a release build with debugging off.
 */
package com.callelio.lmad;

public final class LmadBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.callelio.lmad";
  public static final String BUILD_TYPE = "release";
}
