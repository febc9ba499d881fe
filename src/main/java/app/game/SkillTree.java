package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** SKELETON: to be filled. */
public final class SkillTree {
	public int[] modifiers = new int[13];
	public static void load() {}
	public static SkillTree create(PlayerSprite player) { return new SkillTree(); }
	public void upgrade(int skill) {}
	public boolean isSet(int skill) { return false; }
	public boolean isLocked(int skill) { return true; }
	public int move(int skill, int direction) { return skill; }
	public boolean canUpgrade(int skill) { return false; }
	public int getCost(int skill) { return 0; }
	public String getDescription(int skill) { return ""; }
	public void save(DataOutputStream out) throws IOException {}
	public void load(DataInputStream in) throws IOException {}
}
