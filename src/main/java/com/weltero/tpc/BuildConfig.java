package com.weltero.tpc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
