package com.google.ads;
/** SKELETON */
public final class AdSize { public static final AdSize SMART_BANNER = new AdSize(); }
