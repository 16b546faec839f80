package com.fenrevel.dragonform;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
