/*
 * Copies an input stream into the app's private storage in 4 KB chunks, and closes both streams in
 * a finally block so they are closed even when the copy fails.
 */
package com.garsario.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class FileUtils {
	/** Copies the stream to the app's private file of that name, and closes both. */
	public static void writeFile(Context context, InputStream in, String name) throws IOException {
		// MODE_PRIVATE replaces any file of that name already there.
		final OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		try {
			final byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	private FileUtils() {
	}
}
