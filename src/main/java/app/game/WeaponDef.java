package app.game;

import java.io.DataInputStream;

/**
 * <code>WeaponDef</code> represents the information of an item.
 */
public final class WeaponDef extends DataRecord {
	public final int index;

	/** Name and description string data. */
	private static String[][][] textData;
	private static short[][][] statData;
	public final String name, description;
	/** The size of a held stack; a new item is one. */
	public int count = 1;

	/**
	 * Loads items.bin: the name and description texts (DataRecord.readTexts), then the stat
	 * columns (DataRecord.readStats). An exception stops reading and is printed.
	 */
	public static void load() {
		try {
			final DataInputStream dis = new DataInputStream(Game.openResource("items.bin"));
			textData = readTexts(dis);
			statData = readStats(dis);
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Instantiates a new weapon definition using data for <code>index</code>.
	 *
	 * @param index the index of the item
	 */
	private WeaponDef(final int index) {
		// textData must already hold an entry for index: row 0 is the name and row 1 the
		// description.
		this.index = index;
		this.name = WeaponDef.textData[index][0][0];
		this.description = WeaponDef.textData[index][1][0];
	}

	/**
	 * Creates a weapon definition for <code>index</code>.
	 *
	 * @param index the index of the item
	 * @return the weapon definition object, or null if the index is negative
	 */
	public static WeaponDef forIndex(final int index) {
		// An index past the table throws from the array access rather than returning null.
		return index < 0 ? null : new WeaponDef(index);
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public short getStat(final int index) {
		// Stat indexes 0 to 9 read the table; any other index returns -1.
		return index < 0 || index >= 10 ? -1 : WeaponDef.statData[this.index][index][0];
	}

	@Override
	public int getIndex() {
		return this.index;
	}

	/**
	 * Returns the shared row 4 array itself. Writes to it change the table for every WeaponDef
	 * with this index, including what getStat(4) reads.
	 */
	public short[] getUpgrades() {
		return WeaponDef.statData[this.index][4];
	}
}
