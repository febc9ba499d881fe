package com.garsario.util;
import android.content.Context;
import java.io.InputStream;
/** SKELETON */
public final class FileUtils { public static void writeFile(Context c, InputStream in, String name) {} }
