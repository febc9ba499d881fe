/*
 * Sends intents to other apps and runs an outside process, each as a static call with no shared
 * state. The two intent helpers set FLAG_ACTIVITY_NEW_TASK, so any Context, not only an Activity,
 * can start them.
 */
package com.garsario.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Helpers that reach outside the app: a shell command, the package installer, the browser.
 */
public final class AppUtils {
	/** Runs the command as a process and waits for it; a failure is only printed. */
	public static void runCommand(String command) {
		try {
			// exec(String) splits the command on whitespace, and waitFor blocks the calling thread
			// until the process ends.
			Runtime.getRuntime().exec(command).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Starts the package installer on the file. */
	public static void installApk(Context context, File file) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens the address in the browser. */
	public static void openUrl(Context context, String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private AppUtils() {
	}
}
