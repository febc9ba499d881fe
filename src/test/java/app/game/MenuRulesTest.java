/*
 * Tests the menu and progress rules without the game loop. Each test loads the shipped tables,
 * builds a level 1 player, and drives MenuScreen one frame at a time through press(). Static
 * inventory, star key and page state are reset here, and closePages pops every page afterward, so
 * each test starts from the same state.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import leyozone.android.xsportsninjarunner.MainActivity;

/** The rules beneath the status page, the shop and the progress, on the shipped tables. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {
	private PlayerSprite player;

	/** The tables from the assets, and a level 1 player of stage 0 (party 0 and 1, skills 0 and 6). */
	@Before
	public void loadTables() {
		// The activity is built but never created, so instance is set without starting a game
		// loop.
		MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
		WeaponDef.load();
		CharacterDef.load();
		GameData.load();
		SkillTree.load();
		MenuScreen.load();
		GameData.clearInventory();
		GameData.starKeyItem = null;
		Game.player = player = new PlayerSprite();
		player.stats = new short[20];
		player.params = new int[16];
		GameData.loadStage(player);
		MenuScreen.setPlayer(player);
	}

	@After
	public void closePages() {
		MenuScreen.popAll();
	}

	/** One frame with the key pressed, as Game runs a page. */
	private static void press(final int key) {
		// Resetting, queueing and sampling together make the key held for exactly this one update.
		KeyState.reset();
		KeyState.queue(key);
		KeyState.sample();
		MenuScreen.update();
	}

	private static WeaponDef stack(final int index, final int count) {
		final WeaponDef item = WeaponDef.forIndex(index);
		item.count = count;
		return item;
	}

	@Test
	public void shopRefusesAt99HeldAndSellsForExactlyThePrice() {
		GameData.addItem(stack(0, 99));
		player.params[12] = 1000;
		MenuScreen.pushPage(18);
		// With 99 held, the buy is refused and the 1000 souls stay.
		press(128);
		assertEquals(1000, player.params[12]);
		assertEquals(99, GameData.countItem(0));
		press(8); // 大回春药, 60 souls
		player.params[12] = 60;
		// 60 souls buy the 60-soul item and leave exactly 0.
		press(128);
		assertEquals(0, player.params[12]);
		assertEquals(1, GameData.countItem(1));
	}

	@Test
	public void skillsCostSoulsOpenInOrderAndAddTheirModifiers() {
		final SkillTree tree = GameData.skillTree;
		assertTrue(PlayerSprite.hasExtra);
		assertTrue(tree.isSet(0) && tree.isSet(6));
		assertEquals(30, tree.getCost(1));
		assertTrue(tree.canUpgrade(1));
		// Skill 2 cannot be bought until skill 1 is set.
		assertFalse(tree.canUpgrade(2));
		assertEquals(1, tree.move(0, 1));
		assertEquals(6, tree.move(0, 3));
		assertEquals(0, tree.move(0, 0));
		assertEquals(0, tree.move(6, 2));
		final int health = player.params[1];
		tree.upgrade(1);
		assertTrue(tree.canUpgrade(2));
		assertEquals(20, tree.modifiers[2]);
		// The skill adds 20 flat plus 10 percent of it, which is 2, so health rises by 22.
		assertEquals(health + 20 + 20 * 10 / 100, player.params[1]);
	}

	@Test
	public void stacksGrowByOneAndConsumeRemovesEmptiedStacks() {
		GameData.addItem(stack(0, 5));
		// The second stack of 5 adds just one, giving 6, and item 2 starts a second stack.
		GameData.addItem(stack(0, 5));
		GameData.addItem(WeaponDef.forIndex(2));
		assertEquals(2, GameData.toArray().length);
		assertEquals(6, GameData.countItem(0));
		GameData.consumeItem(0, 4);
		assertEquals(2, GameData.countItem(0));
		GameData.consumeItem(0, 3);
		// Consuming 3 when 2 are held empties the stack, and the empty stack is removed from the
		// list.
		assertEquals(0, GameData.countItem(0));
		assertEquals(1, GameData.toArray().length);
	}

	@Test
	public void experiencePastTheThresholdRaisesOneLevel() {
		assertEquals(1, player.params[9]);
		assertEquals(100, player.params[11]);
		player.addExperience(100);
		// Exactly 100 against the threshold of 100 is not enough; the next point raises the level.
		assertEquals(1, player.params[9]);
		player.addExperience(1);
		assertEquals(2, player.params[9]);
		assertEquals(100, player.params[15]);
		// The threshold for level 3 is 250.
		assertEquals(250, player.params[11]);
		assertEquals(7, player.itemSlots[1].index); // level 2's equipment
		// Levelling up refills health to the new maximum.
		assertEquals(player.params[1], player.params[2]);
		player.addExperience(1000); // past levels 2 to 5, one level a call
		assertEquals(3, player.params[9]);
	}

	@Test
	public void hitboxAddsFlatBonusesThenThePercentages() {
		GameData.skillTree = null;
		GameData.clearInventory();
		player.recomputeStats();
		assertEquals(100, player.params[1]);
		GameData.setCharacter(CharacterDef.forIndex(0)); // health +20
		GameData.setCharacter(CharacterDef.forIndex(1)); // health -10 (10 percent), energy +10, souls -20
		// The flat bonuses add up to 120 first, then the 10 percent gives 120 * 110 / 100 = 132.
		assertEquals((100 + 20) * 110 / 100, player.params[1]);
		assertEquals(50 + 10, player.params[3]);
		assertEquals(-20, player.params[13]);
		player.resetTimer();
		player.addDelay(10);
		assertEquals(12, player.params[12]);
	}

	@Test
	public void itemListPagesByFourAndWrapsUpToTheLast() {
		for (int i = 0; i < 6; i++) GameData.addItem(WeaponDef.forIndex(i));
		MenuScreen.pushPage(21);
		// Four presses of key 2 move the cursor from index 0 to index 4, the first item of the
		// second page of four.
		for (int i = 0; i < 4; i++) press(2);
		press(128);
		// With the popup open, key 2 moves to its second option.
		press(2);
		press(128); // 设为*键使用
		assertEquals(4, GameData.starKeyItem.index);
		for (int i = 0; i < 5; i++) press(1); // 4 up to the first, then round to the last
		press(128);
		// The popup opens on the option chosen last, so OK at once binds the star key again.
		press(128);
		assertEquals(5, GameData.starKeyItem.index);
	}

	@Test
	public void playerRecordKeepsLevelSoulsEquipmentAndSkills() throws Exception {
		player.addExperience(101);
		player.params[12] = 55;
		GameData.skillTree.upgrade(1);
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		player.save(new DataOutputStream(bytes));
		// Dropping the skill tree shows that load rebuilds it from the record.
		GameData.skillTree = null;
		final PlayerSprite copy = new PlayerSprite();
		copy.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// All of params comes back, including level 2 and the 55 souls.
		assertArrayEquals(player.params, copy.params);
		assertEquals(7, copy.itemSlots[1].index);
		assertEquals(4, copy.mainItem.index);
		assertTrue(GameData.skillTree.isSet(1));
		assertFalse(GameData.skillTree.isSet(2));
		assertEquals(20, GameData.skillTree.modifiers[2]);
	}
}
