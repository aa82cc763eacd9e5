package com.calroro.top.basketball;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
}
