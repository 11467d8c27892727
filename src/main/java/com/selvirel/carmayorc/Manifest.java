/*
 * Declares the app's custom push-message permission name as a string constant.
 */
package com.selvirel.carmayorc;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.selvirel.carmayorc.permission.JPUSH_MESSAGE";
  }
}
