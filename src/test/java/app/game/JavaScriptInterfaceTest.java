/*
 * Calls JavaScriptInterface directly on the test application. It reads the results back from the
 * files directory and from the shadow's record of started activities.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.garsario.util.JavaScriptInterface;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** install copies an asset of the root to the app's files and starts the installer; openUrl opens the browser. */
public class JavaScriptInterfaceTest extends GameTestBase {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own interface object.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final JavaScriptInterface js = new JavaScriptInterface(app);

	@Test
	public void installCopiesTheAssetAndStartsTheInstaller() throws Exception {
		js.install("flyer.bin");
		final File file = app.getFileStreamPath("flyer.bin");
		try (InputStream in = app.getAssets().open("flyer.bin")) {
			// The whole asset and the copy are compared byte for byte.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		// getNextStartedActivity takes the next intent off the recorded list, and gives null once
		// none is left.
		final Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(file), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void installRefusesNamesNotAtTheAssetsRoot() {
		// A parent path, an absent asset and null must each start nothing.
		for (final String name : new String[] {"../flyer.bin", "nothere.bin", null}) {
			js.install(name);
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		assertFalse(new File(app.getFilesDir(), "nothere.bin").exists());
		// Checks that the refused parent path wrote no file under this name.
		assertFalse(app.getFileStreamPath("flyer.bin").exists());
	}

	@Test
	public void openUrlStartsTheBrowser() {
		js.openUrl("http://example.com/");
		final Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.com/"), intent.getData());
	}
}
