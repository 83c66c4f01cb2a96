package com.lanvozo.smart.light;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
