package com.sydevo.forestbali4gsp;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
