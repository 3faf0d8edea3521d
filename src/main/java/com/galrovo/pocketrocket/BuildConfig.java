package com.galrovo.pocketrocket;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
