package app.game;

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
}
