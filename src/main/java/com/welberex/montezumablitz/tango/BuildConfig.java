package com.welberex.montezumablitz.tango;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
