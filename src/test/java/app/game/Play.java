/*
 * Drives the real MainActivity under Robolectric and saves one PNG per step, so a session can be
 * looked at picture by picture. Input and frames go through the inherited tap, hold, back and
 * frames helpers; screen() is the bitmap written to each file, and state() is the text printed
 * after its name.
 */
package app.game;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import leyozone.android.xsportsninjarunner.MainActivity;

/**
 * The start runner: mvn -q test -Dtest=Play -Dsteps="160,235,40 back". Starts MainActivity, clears
 * the pictures of an earlier start, writes the loading screen (step-00) and the first screen after
 * loading (step-01) to target/run/, then runs each step (a tap at x,y followed by that many frames,
 * hold:x,y,frames a touch held down for that many frames and then lifted, or the back key followed
 * by 5 frames) and writes its screen; one state line per step.
 */
public class Play extends GameTestBase {
	@Test
	public void play() throws Exception {
		final File dir = new File("target/run");
		dir.mkdirs();
		// Only step pictures are deleted, so a shorter run leaves no stale higher-numbered ones
		// behind.
		for (final File old : dir.listFiles((d, name) -> name.startsWith("step-"))) old.delete();
		AdBanner.renderer = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		write(dir, 0, "start");
		// If loading lasts past 20 seconds the run goes on anyway, and step-01 then shows the
		// loading screen.
		for (final long end = System.currentTimeMillis() + 20000;
				Game.getState() == Game.STATE_LOADING && System.currentTimeMillis() < end; Thread.sleep(5)) {
			frames(1);
		}
		frames(2);
		write(dir, 1, "loaded");
		final String steps = System.getProperty("steps", "").trim();
		int n = 2;
		// A blank property gives no steps; "160,235,40" taps at 160,235 and then runs 40 frames.
		for (final String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
			if (step.equals("back")) {
				back();
				frames(5);
			} else {
				final boolean held = step.startsWith("hold:");
				final String[] v = step.substring(held ? 5 : 0).split(",");
				final int x = Integer.parseInt(v[0]), y = Integer.parseInt(v[1]);
				final int count = v.length > 2 ? Integer.parseInt(v[2]) : 1;
				if (held) {
					hold(x, y, count);
				} else {
					tap(x, y);
					frames(count);
				}
			}
			// Numbering starts at 2, after the two fixed pictures.
			write(dir, n++, step);
		}
	}

	private static void write(final File dir, final int n, final String step) throws Exception {
		final File file = new File(dir, String.format("step-%02d.png", n));
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getName() + " [" + step + "] " + state());
	}
}
