package com.example.afreechart_jar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
