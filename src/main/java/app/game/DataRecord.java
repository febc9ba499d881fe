/*
 * Declares the accessors that every item or character record supplies, plus a console log helper
 * and two static readers that turn data files into nested tables. Both readers share one layout:
 * each level of nesting starts with a signed short count, followed by its contents.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A record of the game's data tables: an item or a character.
 */
public abstract class DataRecord {

	public abstract String getName();

	public abstract String getDescription();

	/** @return the value of one stat column, or -1 for a column the record does not have */
	public abstract short getStat(int index);

	/** @return the record's index in its table */
	public abstract int getIndex();

	/** Writes a line to the debug log. */
	public static void log(final String message) {
		System.out.println(message);
	}

	/**
	 * Reads a table of records: a short record count, then per record a short column count and
	 * each column as MathUtil.readShorts reads it.
	 */
	static short[][][] readStats(final DataInputStream dis) throws IOException {
		// The count is a signed short. A negative count makes the array allocation throw
		// NegativeArraySizeException before anything else is read.
		final short[][][] buf = new short[dis.readShort()][][];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = new short[dis.readShort()][];
			for (int j = 0; j < buf[i].length; j++) {
				// A column whose count is -1 comes back null from readShorts, so callers must
				// allow for null rows inside a record.
				buf[i][j] = MathUtil.readShorts(dis);
			}
		}
		return buf;
	}

	/**
	 * Reads a table of texts: a short record count, then per record a short row count and per
	 * row a short count and its strings (UTF).
	 */
	static String[][][] readTexts(final DataInputStream dis) throws IOException {
		final String[][][] buf = new String[dis.readShort()][][];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = new String[dis.readShort()][];
			for (int j = 0; j < buf[i].length; j++) {
				buf[i][j] = new String[dis.readShort()];
				for (int k = 0; k < buf[i][j].length; k++) {
					// Example: counts 1, 1 and 2, followed by two UTF strings, fill buf[0][0] with
					// those two strings in stream order.
					buf[i][j][k] = dis.readUTF();
				}
			}
		}
		return buf;
	}
}
