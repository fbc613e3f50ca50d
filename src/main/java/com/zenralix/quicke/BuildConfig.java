package com.zenralix.quicke;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
