package com.talronia.feihe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
