package com.talronia.one.check.one.bus.antibes.lite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
