/*
 * Checks MathUtil's integer geometry, its chance helpers and its array codecs for streams, as pure
 * functions with no Android state.
 */
package app.game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;

public class MathUtilTest {
	@Test
	public void anglesAreDegreesWithYUp() {
		// Angles are whole degrees counter-clockwise from +x with y up, so (0, -5) is 270.
		assertEquals(0, MathUtil.angle(5, 0));
		assertEquals(90, MathUtil.angle(0, 5));
		assertEquals(180, MathUtil.angle(-5, 0));
		assertEquals(270, MathUtil.angle(0, -5));
		assertEquals(45, MathUtil.angle(3, 3));
		assertEquals(135, MathUtil.angle(-3, 3));
		assertEquals(225, MathUtil.angle(-3, -3));
		assertEquals(315, MathUtil.angle(3, -3));
		// (-3, 4) is the 3-4-5 triangle, so the length is 5.
		assertEquals(5, MathUtil.distance(-3, 4));
	}

	@Test
	public void projectionGoesBackToTheVector() {
		for (int[] v : new int[][] {{30, 40}, {-40, 30}, {-30, -40}, {40, -30}}) {
			// Each vector has length 50. Projecting it back must land within 1 of each coordinate,
			// to allow for rounding.
			int a = MathUtil.angle(v[0], v[1]), len = MathUtil.distance(v[0], v[1]);
			assertEquals(v[0], MathUtil.projectX(len, a), 1);
			assertEquals(v[1], MathUtil.projectY(len, a), 1);
		}
	}

	/** The two forms Actor.moveTowards uses: y from x on a flat step, x from y on a steep one. */
	@Test
	public void tanIsFixedPointForTheStepFormulas() {
		// 4096 stands for 1.0, so tan values carry 12 fraction bits.
		assertEquals(4096, MathUtil.tan(45));
		assertEquals(0, MathUtil.tan(0));
		// angle 30, 16 px right: 9.2 px up (screen y -9.2, floored by the shift).
		assertEquals(-10, MathUtil.tan(30) * -16 >> 12);
		// angle 120, 20 px up (screen offset -20): 11.5 px left.
		assertEquals(-12, (-(-20) << 16) / MathUtil.tan(120) >> 4);
		// At 45 degrees, 6 << 16 is 393216, dividing by 4096 gives 96, and >> 4 leaves 6, so the
		// x-from-y form undoes the scale exactly.
		assertEquals(6, (-(-6) << 16) / MathUtil.tan(45) >> 4);
	}

	@Test
	public void edgesAreLeftTopInclusiveRightBottomExclusive() {
		// With the box at 0,0 to 10,10, x = 9 is inside but x = 10 is not, and y = -1 above the
		// top is out.
		assertTrue(MathUtil.pointInRect(0, 0, 0, 0, 10, 10));
		assertTrue(MathUtil.pointInRect(9, 9, 0, 0, 10, 10));
		assertFalse(MathUtil.pointInRect(10, 5, 0, 0, 10, 10));
		assertFalse(MathUtil.pointInRect(5, -1, 0, 0, 10, 10));
		short[] a = {0, 0, 10, 10};
		assertTrue(MathUtil.boxesOverlap(a, new short[] {9, 9, 20, 20}));
		// Boxes that only share the edge at x = 10 or at y = 10 do not overlap.
		assertFalse(MathUtil.boxesOverlap(a, new short[] {10, 0, 20, 10}));
		assertFalse(MathUtil.boxesOverlap(a, new short[] {0, 10, 10, 20}));
		short[] out = new short[4];
		MathUtil.offsetBox(new short[] {-4, -4, 4, 4}, out, 100, 50);
		// Each corner is moved by (100, 50): -4 + 100 = 96 and -4 + 50 = 46.
		assertArrayEquals(new short[] {96, 46, 104, 54}, out);
		MathUtil.translateBox(out, 10, 20, 5);
		// translateBox adds 10 to x and 20 minus 5 to y, for example 46 + 15 = 61.
		assertArrayEquals(new short[] {106, 61, 114, 69}, out);
	}

	@Test
	public void chances() {
		// With no positive weight, pickIndex returns a negative index.
		assertTrue(MathUtil.pickIndex(new int[] {0, -2, 0}) < 0);
		for (int i = 0; i < 50; i++) {
			// Index 2 holds the only positive weight, so it is picked on every try. roll takes a
			// percent, so 0 never hits and 100 always does.
			assertEquals(2, MathUtil.pickIndex(new int[] {0, -1, 3, 0}));
			assertFalse(MathUtil.roll(0));
			assertTrue(MathUtil.roll(100));
		}
		// random(0) gives 0 rather than failing.
		assertEquals(0, MathUtil.random(0));
	}

	@Test
	public void arraysRoundTripIncludingNullAndEmpty() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		MathUtil.writeShorts(new short[] {1, -2, 300}, out);
		// null and an empty array are written differently, and they read back as null and as a
		// zero-length array.
		MathUtil.writeShorts(null, out);
		MathUtil.writeShorts(new short[0], out);
		MathUtil.writeInts(new int[] {70000, -1}, out);
		MathUtil.writeInts(null, out);
		MathUtil.writeByteTable(new byte[][] {{1, 2}, {}}, out);
		MathUtil.writeByteTable(null, out);
		out.writeByte(42);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertArrayEquals(new short[] {1, -2, 300}, MathUtil.readShorts(in));
		assertNull(MathUtil.readShorts(in));
		assertEquals(0, MathUtil.readShorts(in).length);
		assertArrayEquals(new int[] {70000, -1}, MathUtil.readInts(in));
		assertNull(MathUtil.readInts(in));
		assertArrayEquals(new byte[][] {{1, 2}, {}}, MathUtil.readByteTable(in));
		assertNull(MathUtil.readByteTable(in));
		// The trailing byte reads back as 42, so each reader took exactly the bytes its writer
		// wrote.
		assertEquals(42, in.readByte());
	}
}
