/*
 * Loads character names, descriptions and stats from characters.bin into static tables shared by
 * every instance. forIndex builds a new record that reads from those tables, so load must run
 * first.
 */
package app.game;

import java.io.DataInputStream;

/**
 * <code>CharacterDef</code> represents the information of a character.
 */
public final class CharacterDef extends DataRecord {
	public final int index;

	private static String[][][] textData;
	private static short[][][] statData;
	public final String name, description;

	/**
	 * Loads characters.bin: the name and description texts, then the stat columns, in
	 * WeaponDef's layout.
	 */
	public static void load() {
		try {
			final DataInputStream dis = new DataInputStream(Game.openResource("characters.bin"));
			textData = readTexts(dis);
			statData = readStats(dis);
			dis.close();
		} catch (Exception e) {
			// A failure is only printed. A table left null makes later construction or getStat
			// throw.
			e.printStackTrace();
		}
	}

	private CharacterDef(final int index) {
		this.index = index;
		this.name = textData[index][0][0];
		this.description = textData[index][1][0];
	}

	public static CharacterDef forIndex(final int index) {
		// A negative index, used for empty slots, gives null rather than a record.
		return index < 0 ? null : new CharacterDef(index);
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
		// Stat columns 0 to 8 return the first value. For example, getStat(9) or getStat(-1)
		// returns -1.
		return index < 0 || index >= 9 ? -1 : CharacterDef.statData[this.index][index][0];
	}

	@Override
	public int getIndex() {
		return this.index;
	}
}
