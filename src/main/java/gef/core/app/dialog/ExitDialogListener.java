/*
 * The two callbacks of the exit dialog; each choice calls exactly one of them.
 */
package gef.core.app.dialog;

/**
 * The answers of the exit dialog.
 */
public interface ExitDialogListener {
	void onConfirm();

	void onCancel();
}
