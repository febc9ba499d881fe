package com.garsario.util;
import android.content.Context;
import java.io.File;
/** SKELETON */
public final class AppUtils { public static void runCommand(String c) {} public static void installApk(Context c, File f) {} public static void openUrl(Context c, String u) {} }
