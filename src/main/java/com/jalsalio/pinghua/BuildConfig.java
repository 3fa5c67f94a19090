package com.jalsalio.pinghua;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
