package com.sf.scanhouse;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
