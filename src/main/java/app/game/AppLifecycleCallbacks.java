package app.game;

import android.os.Process;

import gef.core.app.dialog.ExitDialogListener;
import leyozone.android.xsportsninjarunner.MainActivity;

final class AppLifecycleCallbacks implements ExitDialogListener {
	/** Shuts the game down and ends the process. */
	@Override
	public void onConfirm() {
		// Shuts the game down before finishing the activity. killProcess then ends the process, so
		// nothing after it runs.
		MainActivity.instance.gameLoop.destroyApp();

		MainActivity.instance.finish();
		Process.killProcess(Process.myPid());
	}

	/** Starts the game again. */
	@Override
	public void onCancel() {
		// startApp also queues another ad initialization message, which the banner, already
		// built for this activity, ignores.
		MainActivity.instance.gameLoop.startApp();
	}
}
