/*
 * Holds a static, reassignable path prefix for an app's private data folder.
 */
package com.garsario.core;

/**
 * Where an app's private files live on the device.
 */
public final class AssetCopier {
	/** The prefix of every app's data folder; the package name and "/files/" follow. */
	public static String dataDir = "/data/data/";

	private AssetCopier() {
	}
}
