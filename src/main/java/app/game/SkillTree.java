/*
 * Tracks which of the player's skills are unlocked and the summed stat modifiers they add. The
 * static tables from skills.bin are shared by all trees. Each tree keeps a bit mask of unlocked
 * skills and a running sum in modifiers, and after every change the owning player recomputes its
 * stats. upgrade and load both add a skill only when it is not already set, so its modifiers never
 * count twice.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's skill tree: 12 skills, each unlocked once for its cost in souls. An unlocked skill
 * adds its stat modifiers, which PlayerSprite.recomputeStats reads: [0..5] flat bonuses, [7..12]
 * percentages (index 6 is unused).
 */
public final class SkillTree {
	/** Per skill: cost in souls, the skill that must be unlocked first (-1 none). */
	private static short[] costs, requires;
	/** Per skill: the skill to the left, right, above and below (-1 none). */
	private static short[][] neighbours;
	/** Per skill: the 13 modifiers it adds. */
	private static short[][] bonuses;
	/**
	 * All these tables are indexed by skill, in skills.bin order.
	 */
	private static String[] descriptions;

	/** The sums of the unlocked skills' modifiers. */
	public int[] modifiers = new int[13];
	private final PlayerSprite player;
	/** Bit n set when skill n is unlocked. */
	private int flags;

	/**
	 * Loads skills.bin: a short skill count, then per skill its description (UTF), cost, required
	 * skill, and its neighbours and modifiers as MathUtil.readShorts reads them.
	 */
	public static void load() {
		try {
			final DataInputStream dis = new DataInputStream(Game.openResource("skills.bin"));
			// Every per-skill table is allocated to this count before any skill is read.
			final int count = dis.readShort();
			costs = new short[count];
			requires = new short[count];
			neighbours = new short[count][];
			bonuses = new short[count][];
			descriptions = new String[count];
			for (int i = 0; i < count; i++) {
				descriptions[i] = dis.readUTF();
				costs[i] = dis.readShort();
				requires[i] = dis.readShort();
				neighbours[i] = MathUtil.readShorts(dis);
				bonuses[i] = MathUtil.readShorts(dis);
			}
			dis.close();
		} catch (Exception e) {
			// A failed load is only logged, leaving whatever was read.
			e.printStackTrace();
		}
	}

	private SkillTree(final PlayerSprite player) {
		this.player = player;
	}

	/** A tree with every skill locked. The player's record now carries a tree (hasExtra). */
	public static SkillTree create(final PlayerSprite player) {
		// A static flag, so it is set for every PlayerSprite once any tree has been made.
		PlayerSprite.hasExtra = true;
		return new SkillTree(player);
	}

	/** Unlocks the skill (once) and refreshes the player's stats with its modifiers. */
	public void upgrade(final int skill) {
		// Returning early keeps a second upgrade from adding the skill's modifiers again.
		if (isSet(skill)) return;
		unlock(skill);
		player.recomputeStats();
	}

	private void unlock(final int skill) {
		// Example: unlocking skill 3 sets bit 8.
		flags |= 1 << skill;
		// Adds all 13 of the skill's modifiers into the running sums; a bonuses row must hold at
		// least 13 values.
		for (int i = 0; i < modifiers.length; i++) modifiers[i] += bonuses[skill][i];
	}

	public boolean isSet(final int skill) {
		return (flags & 1 << skill) != 0;
	}

	public boolean isLocked(final int skill) {
		return !isSet(skill);
	}

	/** @return the neighbour in that direction (0 left, 1 right, 2 up, 3 down), or skill if none */
	public int move(final int skill, final int direction) {
		// Example: with neighbours -1, 4, -1, -1, moving left stays on this skill and moving right
		// gives skill 4.
		final int next = neighbours[skill][direction];
		return next < 0 ? skill : next;
	}

	/** A skill can be raised once the skill it requires is unlocked. */
	public boolean canUpgrade(final int skill) {
		// Cost is not checked here; this tests only the required skill.
		return requires[skill] < 0 || isSet(requires[skill]);
	}

	public int getCost(final int skill) {
		return costs[skill];
	}

	public String getDescription(final int skill) {
		return descriptions[skill];
	}

	/** Writes the unlocked skills as one int of bits. */
	public void save(final DataOutputStream out) throws IOException {
		// Only the bit mask is stored; load rebuilds the modifier sums from it.
		out.writeInt(flags);
	}

	/**
	 * Reads what save wrote and unlocks those skills, then refreshes the player's stats once, so
	 * no partial maximum clamps the loaded health or energy.
	 */
	public void load(final DataInputStream in) throws IOException {
		final int saved = in.readInt();
		for (int i = 0; i < costs.length; i++) {
			// Skills already unlocked are skipped, so loading into a tree with skills set does not
			// double their sums.
			if ((saved & 1 << i) != 0 && !isSet(i)) unlock(i);
		}
		player.recomputeStats();
	}
}
