package gef.core.app.dialog;

import android.app.Activity;

/** SKELETON */
public final class ExitDialog {
	public static void show(Activity activity, ExitDialogListener listener) {}
}
