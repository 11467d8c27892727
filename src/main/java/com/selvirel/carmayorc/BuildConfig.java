package com.selvirel.carmayorc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
