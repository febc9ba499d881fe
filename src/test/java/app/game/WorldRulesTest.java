/*
 * Unit checks of single rules: actor movement and boxes, routes, the camera, animator timing, part
 * palettes, actor saves and key input. Where a rule depends on data, the shipped assets are read
 * through asset(). That method hands out at most 7 bytes per read, so each reader is also checked
 * against short reads.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import gef.graphics.GraphicsCanvas;

/** The world rules, with the shipped assets where they are data. */
public class WorldRulesTest extends GameTestBase {
	/** An asset delivered at most 7 bytes a read, as a buffered or network stream may give it. */
	static DataInputStream asset(final String name) throws IOException {
		// Only bulk reads are capped; a reader that takes one read as filling its array gets a
		// short one here.
		return new DataInputStream(new FilterInputStream(RuntimeEnvironment.getApplication().getAssets().open(name)) {
			@Override
			public int read(final byte[] b, final int off, final int len) throws IOException {
				return super.read(b, off, Math.min(len, 7));
			}
		});
	}

	static MapData[] animators() throws IOException {
		final DataInputStream in = asset("animators.bin");
		final MapData[] all = new MapData[in.readShort()];
		for (int i = 0; i < all.length; i++) all[i] = MapData.read(in);
		return all;
	}

	static EmptyActor actor(final int x, final int y) {
		// stats 8 and 9 are x and y. stats 5 = -1 is what a finished route leaves, so no route
		// runs until a test sets one.
		final EmptyActor a = new EmptyActor();
		a.stats = new short[16];
		a.stats[5] = -1;
		a.stats[8] = (short) x;
		a.stats[9] = (short) y;
		return a;
	}

	@Test
	public void moveStepsGoesInChunksOfFourAndStopsAtTheFirstBlockedOne() throws IOException {
		// 16 px tiles: row 0 is free but for column 2, row 1 is all floor.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// One map is written: 16, 16, 4, 2 (16 px tiles, 4 columns and 2 rows, matching the eight
		// tile bytes), with row 0 first.
		final DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1);
		for (final int v : new int[] {16, 16, 4, 2}) out.writeShort(v);
		out.write(new byte[] {0, 0, 2, 0, 2, 2, 2, 2});
		Game.map = TileMap.readAll(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())))[0];
		final EmptyActor a = actor(20, 8);
		// Direction 1 grows x, 3 grows y and 0 shrinks x. The result is the distance moved, taken
		// 4 px a chunk with a shorter last chunk.
		assertEquals(10, a.moveSteps((short) 1, 10)); // 24, 28, 30
		assertEquals(30, a.stats[8]);
		assertEquals(0, a.moveSteps((short) 1, 10)); // 34 is in the wall
		a.stats[8] = 26;
		assertEquals(4, a.moveSteps((short) 1, 10)); // 30, then 34 blocked: the rest is dropped
		assertEquals(30, a.stats[8]);
		assertEquals(4, a.moveSteps((short) 3, 10)); // 12, then 16 is the floor
		assertEquals(12, a.stats[9]);
		assertEquals(12, a.moveSteps((short) 0, 12));
		assertEquals(18, a.stats[8]);
	}

	@Test
	public void moveTowardsTakesTheAngleYUpAndBoxesHoldTheirTopLeftOnly() throws IOException {
		Game.animators = animators();
		final EmptyActor a = actor(0, 0);
		a.stats[6] = 1; // the runner's animator: its frame box is -8,-24 .. 8,0
		a.stats[15] = 1;
		// Rows are {angle, distance, x after, y after}, cumulative from 0,0. y falls as the angle
		// turns up, and 45 at distance 8 comes out as 6 on each axis.
		final int[][] moves = {{0, 10, 10, 0}, {90, 10, 10, -10}, {180, 12, -2, -10}, {45, 8, 4, -16}};
		for (final int[] m : moves) {
			a.moveTowards(m[0], m[1]);
			assertEquals("x after " + m[0], m[2], a.stats[8]);
			assertEquals("y after " + m[0], m[3], a.stats[9]);
		}
		// At 100,50 the runner's frame box spans x 92 to 108 and y 26 to 50. A box from x 107
		// overlaps one column; one from 108 only meets the right edge, which the box doesn't hold.
		a.setTile((short) 100, (short) 50);
		assertTrue(a.hitsBox(new short[] {107, 49, 120, 60}));
		assertFalse(a.hitsBox(new short[] {108, 0, 120, 60}));
		// A hub item: its box (stats 10 to 13) holds the cursor's point, bottom edge excluded.
		final EmptyActor item = actor(160, 120);
		item.stats[10] = 60;
		item.stats[11] = 120;
		item.stats[12] = 260;
		item.stats[13] = 168;
		final EmptyActor cursor = actor(160, 167);
		assertTrue(item.collidesWith(cursor));
		cursor.stats[3] = 10; // states 9 to 11 are never hit
		assertFalse(item.collidesWith(cursor));
		cursor.stats[3] = 0;
		cursor.stats[9] = 168;
		assertFalse(item.collidesWith(cursor));
	}

	@Test
	public void routeStepsBlockTheActorUntilTheirWaitOrEffectEnds() throws Exception {
		start(); // the hub: routes run, the animators are loaded
		Game.actorCount = 0;
		final EmptyActor a = actor(100, 50);
		a.stats[5] = 0;
		a.routes = new byte[][] {{Game.ROUTE_WAIT, 2, Game.ROUTE_FOCUS, Game.ROUTE_STATE, 4, Game.ROUTE_END}};
		// Tick 1 runs WAIT 2 and stops, and ticks 2 and 3 count it down. Tick 4 runs FOCUS, STATE
		// 4 and END together, so steps that don't block all run in one tick.
		a.tick();
		assertTrue(a.moving);
		assertEquals(2, a.waitTicks);
		a.tick();
		a.tick();
		assertFalse(a.moving);
		assertEquals(0, a.stats[3]);
		a.tick();
		assertEquals(4, a.stats[3]);
		assertSame(a, Game.focus);
		assertEquals("a finished route closes the gate", -1, a.stats[5]);

		// The effect (animator 3, animation 1: three steps of three ticks) holds the actor for one
		// play of its animation.
		final Trap effect = new Trap();
		final short[] stats = new short[16];
		stats[1] = 30;
		stats[5] = -1;
		stats[6] = 3;
		effect.bindState(stats);
		a.stats[5] = 0;
		a.routes = new byte[][] {{Game.ROUTE_EFFECT, 30, 1, 1, Game.ROUTE_STATE, 2, Game.ROUTE_END}};
		// The 30 in the step matches the effect's stats[1]; the effect is placed at the actor's x
		// and set to animation 1.
		a.tick();
		assertTrue(effect.hasStatus(16));
		assertEquals(100, effect.stats[8]);
		assertEquals(1, effect.stats[7]);
		int ticks = 0;
		while (a.moving && ticks < 20) {
			effect.tick();
			Game.animators[3].advanceFrame(effect.stats[7], effect.frame); // its paint
			ticks++;
		}
		// Nine ticks, three steps of three, pass before the actor is let go, with the effect back
		// in state 0.
		assertEquals(9, ticks);
		assertEquals(0, effect.stats[3]);
		a.tick();
		assertEquals(2, a.stats[3]);
	}

	@Test
	public void cameraFollowsInsideTheBoundsAndCentresAShortMap() throws IOException {
		// The 320 px map is shorter than the 470 px screen, so y is fixed at 160 - 235 = -75,
		// which puts the map's middle on the screen's middle.
		Display.setScreenSize(320, 470);
		Game.map = TileMap.readAll(asset("maps.bin"))[1]; // the run: 1280 x 320
		Camera.reset((short) 320, (short) 470);
		Camera.setDefaultSize(1280, 320);
		Camera.setTarget(null, false);
		final EmptyActor target = actor(64, 255);
		target.stats[15] = 1;
		Camera.setFollowTarget(target, true);
		// x is kept between 0 and 1280 - 320, so a target at 64 gives 0 and one at 1200 gives 960.
		assertEquals(0, Camera.getCameraX());
		assertEquals(160 - 235, Camera.getCameraY());
		target.stats[8] = 1200;
		Camera.update(true);
		assertEquals(1280 - 320, Camera.getCameraX());
		target.stats[8] = 600;
		// Without snapping, the camera moves 10 px in this update, from 960 to 950, rather than
		// jumping to the target.
		Camera.update(false);
		assertEquals(960 - 10, Camera.getCameraX());
		// A scripted pan to a point near the edge stops where the view still fits.
		Camera.setFollowTarget(null, false);
		target.moving = true;
		// The pan signals its end by clearing target.moving. 10,10 lies outside the bounds, so the
		// view stops clamped at 0 and -75.
		Camera.startFollow(target, 10, 10, (short) 8);
		for (int i = 0; i < 200 && target.moving; i++) Camera.update(false);
		assertFalse(target.moving);
		assertEquals(0, Camera.getCameraX());
		assertEquals(160 - 235, Camera.getCameraY());
	}

	@Test
	public void mapDataStepsByDurationAndGivesFlagsAndBoxes() throws IOException {
		final MapData[] all = animators();
		// frame is {step, tick in step}; it wraps from 1,2 back to 0,0, and isLastFrame holds only
		// on the last tick of the last step.
		final MapData cursor = all[6]; // animation 1: two steps of three ticks
		final short[] frame = new short[2];
		assertEquals(2, cursor.getStepCount(1));
		final String expected = "0,1 0,2 1,0 1,1 1,2 0,0 ";
		String seen = "";
		for (int i = 0; i < 6; i++) {
			assertEquals(i == 5, cursor.isLastFrame(1, frame)); // at 1,2
			cursor.advanceFrame((short) 1, frame);
			seen += frame[0] + "," + frame[1] + " ";
		}
		assertEquals(expected, seen);
		final MapData runner = all[1];
		assertEquals(6, runner.getAttackBonus(1));
		assertEquals(-8, runner.getDefenseBonus(3));
		assertEquals(8, runner.getDefenseBonus(4));
		assertArrayEquals(new short[] {-8, -24, 8, 0}, runner.getFrameSlots(0, 0));
	}

	@Test
	public void paletteRowReplacesTheColoursOfTheDecodedImage() throws Exception {
		final DataInputStream in = asset("parts.bin");
		final SpriteAnimation[] parts = new SpriteAnimation[in.readShort()];
		for (int i = 0; i < parts.length; i++) parts[i] = SpriteAnimation.read(in);
		final Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		// The constructor can't be reached from this package, so reflection opens it.
		final Constructor<GraphicsCanvas> make = GraphicsCanvas.class.getDeclaredConstructor(Canvas.class);
		make.setAccessible(true);
		final GraphicsCanvas g = make.newInstance(new Canvas(bitmap));
		final SpriteAnimation base = parts[5], palettes = parts[6];
		final int[] colours = {0xFF3060FF, 0xFFFF40FF, 0xFF3060FF};
		for (int i = 0; i < colours.length; i++) {
			// Rows 0, 1, 0 are used in turn, so switching back after row 1 is checked too.
			palettes.shareFrom(base, i % 2);
			palettes.draw(g, 1, 0, 0, 0);
			assertEquals("palette " + i % 2, colours[i], bitmap.getPixel(8, 8));
		}
		// The palette part with offsets of its own (frame 1: 16x16 at 12,0) switches palettes too.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		// The hand-built part is a byte 0, a count of 3 and twelve offset shorts. After them come
		// part 6's bytes from past its own first byte and short, followed by the rest of the file.
		out.writeByte(0);
		out.writeShort(3);
		for (final int v : new int[] {12, 12, 16, 16, 8, 8, 0, 0, 12, 0, 28, 0}) out.writeShort(v);
		final DataInputStream raw = asset("parts.bin");
		raw.readShort();
		for (int i = 0; i < 6; i++) SpriteAnimation.read(raw);
		raw.skipBytes(3);
		out.write(raw.readAllBytes());
		final SpriteAnimation own = SpriteAnimation.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		own.shareFrom(base, 1);
		own.draw(g, 1, 0, 0, 0);
		assertEquals("own offsets, palette 1", colours[1], bitmap.getPixel(8, 8));
	}

	@Test
	public void actorSaveAndLoadRoundTrip() throws IOException {
		final EmptyActor a = actor(7, 9);
		// 300000 is beyond short range and -2 is negative, so params must keep full ints; the
		// second route is empty.
		a.params = new int[] {1, -2, 300000};
		a.moving = true;
		a.waitTicks = 5;
		a.routeIndex = 0;
		a.pendingX = 4;
		a.pendingY = 0;
		a.routes = new byte[][] {{1, 2, 3}, {}};
		a.lifeTime = 11;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		a.save(new DataOutputStream(bytes));
		final EmptyActor b = new EmptyActor();
		b.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertArrayEquals(a.stats, b.stats);
		assertArrayEquals(a.params, b.params);
		assertTrue(b.moving);
		assertEquals(5, b.waitTicks);
		assertEquals(0, b.routeIndex);
		assertEquals(4, b.pendingX);
		assertEquals(0, b.pendingY);
		assertArrayEquals(a.routes, b.routes);
		assertEquals(11, b.lifeTime);
	}

	@Test
	public void keyStateSeesEachQueuedPressOnceAndDoubleTaps() throws Exception {
		final Field doubleTap = KeyState.class.getDeclaredField("doubleTapKeys");
		doubleTap.setAccessible(true);
		KeyState.reset();
		// Each sample takes one queued value, so a down and an up in one frame show as a press on
		// one sample and 0 on the next.
		KeyState.queue(8); // a tap: down and up within one frame
		KeyState.queue(0);
		KeyState.sample();
		assertTrue(KeyState.isPressed(8) && KeyState.isHeld(8));
		assertFalse(KeyState.isPressed(0));
		KeyState.sample();
		assertFalse(KeyState.hasPressed() || KeyState.isHeld(8));
		assertTrue(KeyState.isPressed(0));
		// Six idle samples put the next press outside the double-tap window. After an up, the same
		// key two samples later falls inside it and counts for one sample only.
		for (int i = 0; i < 6; i++) KeyState.sample();
		KeyState.queue(8);
		KeyState.sample();
		assertEquals("too late for a double tap", 0, doubleTap.getInt(null));
		KeyState.queue(0);
		KeyState.queue(8);
		KeyState.sample();
		KeyState.sample();
		assertEquals("the same key again within 6 samples", 8, doubleTap.getInt(null));
		KeyState.sample();
		assertEquals(0, doubleTap.getInt(null));
		KeyState.reset();
	}
}
