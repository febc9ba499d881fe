package app.game;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

/** The game data controller class. */
public final class GameData {
	private static short[][][] stageTable;
	private static short[][][][] itemTable;

	/** The user inventory capacity. */
	private static int capacity = 200;

	/** The held inventory. */
	private static Vector inventory = new Vector();

	/** The party members. */
	public static CharacterDef[] characters = new CharacterDef[12];

	/** The active game menu. */
	public static SkillTree skillTree;
	/** The character weapon. */
	public static WeaponDef primaryWeapon, secondaryWeapon;

	/** The items that the * and # keys use in a run, bound on the item page. */
	public static WeaponDef starKeyItem, poundKeyItem;

	private GameData() {}

	/**
	 * Loads stages.bin: the stage table (DataRecord.readStats: stage, column, values), then a
	 * short stage count and each stage's level table (level, column, values).
	 */
	public static void load() {
		try {
			final DataInputStream dis = new DataInputStream(Game.openResource("stages.bin"));
			stageTable = DataRecord.readStats(dis);
			itemTable = new short[dis.readShort()][][][];
			for (int i = 0; i < itemTable.length; i++) itemTable[i] = DataRecord.readStats(dis);
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the entry at index, or null when the index is out of range or that entry is null.
	 * Each lookup walks the list.
	 */
	public static WeaponDef getItemAt(final int index) {
		if (GameData.inventory.isEmpty()) return null;

		final Enumeration list = GameData.inventory.elements();
		int i = 0;
		while (list.hasMoreElements()) {
			final WeaponDef item = (WeaponDef)list.nextElement();
			if (i == index && item != null) return (WeaponDef)GameData.inventory.elementAt(index);
			++i;
		}

		return null;
	}

	public static short getItemValue(final int stage, final int level,
			final int column)
	{
		return GameData.itemTable[stage][level][column][0];
	}

	/**
	 * Empties both the inventory and every party slot.
	 */
	public static void clearInventory() {
		GameData.inventory.removeAllElements();
		for (int i = 0; i < GameData.characters.length; ++i)
			GameData.characters[i] = null;
	}

	/**
	 * Takes count units from entries matching itemIndex. Example: an entry of 3 with count 2
	 * leaves 1. An entry that reaches 0 is removed, and any part of count beyond what is held is
	 * not consumed.
	 */
	public static void consumeItem(final int itemIndex, int count) {
		final Enumeration e = GameData.inventory.elements();
		while (e.hasMoreElements()) {
			final WeaponDef item = (WeaponDef)e.nextElement();
			if (item.index != itemIndex) continue;

			// It is there, decrease its count
			if (item.count <= count) {
				count -= item.count;
				item.count = 0;
				GameData.inventory.removeElement(item);
			} else {
				item.count -= count;
				count = 0;
			}
			// Check done
			if (count <= 0) break;
		}
	}

	/**
	 * Raises level params[9] by one. It stores column 6 of the previous level in params[15] (0 at
	 * level 1) and of the new level in params[11]. It then equips the new level's column 7 items,
	 * skipping negatives. The stage row must have an entry for the new level or the lookup throws.
	 */
	public static void advanceStage(final PlayerSprite player) {
		if (player == null) return;

		final int stage = player.params[0];
		// Advance the level
		player.params[9] += 1;
		final int stageLevel = player.params[9];
		// Store the previous level's value
		player.params[15] = stageLevel > 1 ?
			GameData.getItemValue(stage, stageLevel - 1, 6) : 0;
		// Store the current level's value
		player.params[11] = GameData.getItemValue(player.params[0], stageLevel, 6);
		player.recomputeStats();
		// Equip the items of the new level
		final short[] levelEquipment = GameData.itemTable[player.params[0]][stageLevel][7];
		for (int i = 0; i < levelEquipment.length; ++i)
			if (levelEquipment[i] >= 0) player.equipItem(
					WeaponDef.forIndex(levelEquipment[i]));
		// Copy parameters 1 and 3 into 2 and 4
		player.params[2] = player.params[1]; player.params[4] = player.params[3];
	}

	/**
	 * The stage comes from stats[18], while advanceStage reads params[0]. Level advance runs
	 * before the stage's items and party members are applied. Negative entries in columns 6, 7 and
	 * 9 are skipped.
	 */
	public static void loadStage(final PlayerSprite player) {
		if (player == null) return;

		// Read the player's stage
		final short stage = player.stats[18];
		// Advance the player's level
		GameData.advanceStage(player);
		// Set the main and off-hand items
		if (GameData.stageTable[stage][6].length > 0) if (GameData.stageTable[stage][6][0] >= 0)
			player.mainItem = WeaponDef.forIndex(GameData.stageTable[stage][6][0]);
		if (GameData.stageTable[stage][6].length > 1) if (GameData.stageTable[stage][6][1] >= 0)
			player.offItem = WeaponDef.forIndex(GameData.stageTable[stage][6][1]);
		// Stage equipment
		for (int i = 0; i < GameData.stageTable[stage][7].length; ++i)
			if (GameData.stageTable[stage][7][i] >= 0)
				player.equipItem(WeaponDef.forIndex(GameData.stageTable[stage][7][i]));
		// Party members
		for (int i = 0; i < GameData.stageTable[stage][9].length; ++i)
			if (GameData.stageTable[stage][9][i] >= 0) GameData.setCharacter(
					CharacterDef.forIndex(GameData.stageTable[stage][9][i]));
		// Create the skill tree; its two starting skills (the heads of its rows) open free
		GameData.skillTree = SkillTree.create(player);
		GameData.skillTree.upgrade(0); GameData.skillTree.upgrade(6);
	}

	/**
	 * Snapshot array. Later inventory changes are not reflected, but the elements are the same
	 * objects.
	 */
	public static WeaponDef[] toArray() {
		final WeaponDef[] items = new WeaponDef[GameData.inventory.size()];
		for (int i = 0; i < items.length; ++i) items[i] = (WeaponDef)GameData.inventory.elementAt(i);
		return items;
	}

	/**
	 * Returns the live array, so writes change the party slots.
	 */
	public static CharacterDef[] getCharacters() {
		return GameData.characters;
	}

	public static int countItem(final int itemIndex) {
		final Enumeration e = GameData.inventory.elements();
		int amount = 0;
		while (e.hasMoreElements()) {
			final WeaponDef item = (WeaponDef)e.nextElement();
			if (item.index == itemIndex)
				amount += item.count;
		}

		return amount;
	}

	/**
	 * A duplicate index raises the held entry's count by exactly 1, whatever the passed item's
	 * count. The passed object is then dropped. A null item is ignored.
	 */
	public static void addItem(final WeaponDef item) {
		if (item == null) return;

		final Enumeration e = GameData.inventory.elements();
		boolean consumed = false;
		while (e.hasMoreElements()) {
			final WeaponDef held = (WeaponDef)e.nextElement();
			if (held.index == item.index) {
				// It is there, increase its count
				held.count += 1;
				consumed = true;
				break;
			}
		}
		// If not consumed, then we need to add it
		if (!consumed) GameData.inventory.addElement(item);
	}

	/**
	 * The slot is chosen by index, so an index of 12 or more throws. Game.player must be a
	 * PlayerSprite.
	 */
	public static void setCharacter(final CharacterDef info) {
		if (info == null) return;
		// Set the character slot
		GameData.characters[info.index] = info;
		// Refresh the player
		((PlayerSprite)Game.player).recomputeStats();
	}
}
