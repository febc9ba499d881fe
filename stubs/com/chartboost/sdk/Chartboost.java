package com.chartboost.sdk;
/** SKELETON */
public class Chartboost { public void e() {} }
