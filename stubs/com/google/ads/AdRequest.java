package com.google.ads;
/** SKELETON */
public class AdRequest { public static final String TEST_EMULATOR = "TEST_EMULATOR"; public AdRequest addTestDevice(String d) { return this; } }
