/*
 * Shows a confirm-or-cancel dialog and reports the choice to an ExitDialogListener; it keeps no
 * state of its own.
 */
package gef.core.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks whether to leave the game: confirm calls onConfirm, cancel (the button, the back key or a
 * touch outside) calls onCancel.
 */
public final class ExitDialog {
	public static void show(Activity activity, final ExitDialogListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage("退出游戏？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConfirm();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// The negative button dismisses rather than cancels the dialog, so this
						// listener does not fire for it, and onCancel runs once on each way of
						// cancelling.
						listener.onCancel();
					}
				})
				.show();
	}

	private ExitDialog() {
	}
}
