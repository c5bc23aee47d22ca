/*
 * Drives the game through an emulator to check the town, starting a new game in scene 0 and then
 * placing the player by NPCs, pressing keys and reading game fields by name. Tests run in name
 * order and share one player, so each test sees the gold, levels and items the earlier ones left.
 * talkTo opens every NPC screen, and buyAt wraps it for the smiths.
 */
package act_02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The town's services and the save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownTest {

	/**
	 * Fetched once after the new game, so every test acts on this same player.
	 */
	static Object player;

	@BeforeClass
	public static void toTown() throws Exception {
		PlayTest.newGame();
		PlayTest.loadScene(0);
		player = Emulator.get("Game", "player");
	}

	/** Stands by the town NPC of pathTable row `row` and talks to it. */
	static void talkTo(int row) throws Exception {
		// demoActors is indexed by the same row; copying the NPC's position onto the player puts
		// them in talking range, and the sleep gives the game time before the key press.
		Object npc = ((Object[]) Emulator.get("Game", "demoActors"))[row];
		Emulator.set(player, "posX", Emulator.get(npc, "posX"));
		Emulator.set(player, "posY", Emulator.get(npc, "posY"));
		Thread.sleep(300);
		Emulator.press(Canvas.KEY_NUM5);
		// The first press must reach gameState 3, and the second moves on to the NPC's own screen.
		assertEquals((byte) 3, Emulator.get("Game", "gameState"));
		Emulator.press(Canvas.KEY_NUM5);
	}

	@Test
	public void a_theArmourSmithRefusesAnUpgradeWithoutGold() throws Exception {
		talkTo(0);
		assertEquals(Game.EQUIP, ((Number) Emulator.get("Game", "gameState")).byteValue());
		// Gold (property 6) is set to 0, so a one-second hold must spend nothing and leave the
		// armour bonus at level 1.
		CombatTest.setProp(player, 6, 0);
		Object game = Emulator.canvas();
		Emulator.call(game, "keyPressed", Canvas.KEY_NUM5);
		Thread.sleep(1000);
		Emulator.call(game, "keyReleased", Canvas.KEY_NUM5);
		assertEquals(0, ((int[]) Emulator.get("EquipUpgrade", "spent"))[0]);
		assertEquals((byte) 1, ((byte[]) Emulator.get("Player2", "bonusReady"))[0]);
		// Leaves the screen and waits up to 1000 ms for gameState 9.
		Emulator.press(-7);
		assertTrue(Emulator.waitState(9, 1000));
	}

	/** Talks to a smith and holds fire on its screen with 1000 gold; the gold left. */
	private static int buyAt(int row) throws Exception {
		talkTo(row);
		// With 1000 gold, a four-second hold should buy a level; the gold is read only after
		// leaving the screen.
		CombatTest.setProp(player, 6, 1000);
		Object game = Emulator.canvas();
		Emulator.call(game, "keyPressed", Canvas.KEY_NUM5);
		Thread.sleep(4000);
		Emulator.call(game, "keyReleased", Canvas.KEY_NUM5);
		Emulator.press(-7);
		assertTrue(Emulator.waitState(9, 1000));
		return CombatTest.prop(player, 6);
	}

	@Test
	public void b_holdingFireBuysTheNextArmourAndWeaponLevels() throws Exception {
		assertTrue(buyAt(0) < 1000);
		// The armour smith raises bonusReady from 1 to 2, and the weapon smith raises comboReady
		// to 2.
		assertEquals((byte) 2, ((byte[]) Emulator.get("Player2", "bonusReady"))[0]);
		assertTrue(buyAt(1) < 1000);
		assertEquals((byte) 2, ((byte[]) Emulator.get("Player2", "comboReady"))[0]);
	}

	@Test
	public void c_theWheelGivesThePrizeItStopsOn() throws Exception {
		talkTo(2);
		assertEquals(Game.WHEEL, ((Number) Emulator.get("Game", "gameState")).byteValue());
		int[] before = new int[25];
		for (int i = 0; i < before.length; i++) {
			before[i] = CombatTest.prop(player, i);
		}
		Emulator.press(Canvas.KEY_NUM5);
		Thread.sleep(500);
		Emulator.press(Canvas.KEY_NUM5);
		Object wheel = Emulator.get(Emulator.canvas(), "mainScreen");
		// The prize is shuffleOrder at half the frame index; for example, frameIndex 7 picks
		// shuffleOrder[3].
		int item = ((byte[]) Emulator.get(wheel, "shuffleOrder"))[((Number) Emulator.get(wheel, "frameIndex")).intValue() >> 1];
		// Each row is {property index, amount}, so item 0 adds 30 to property 5.
		int[][] gains = { { 5, 30 }, { 4, 2 }, { 22, 3 }, { 6, 30 }, { 7, 1 }, { 3, 4 }, { 21, 3 }, { 18, 2 } };
		// Each spin costs one of property 16.
		assertEquals(before[16] - 1, CombatTest.prop(player, 16));
		assertEquals(before[gains[item][0]] + gains[item][1], CombatTest.prop(player, gains[item][0]));
	}

	@Test
	public void d_aSaveLoadsBackEveryField() throws Exception {
		byte[] saved = (byte[]) Emulator.call("ResourceLoader", "savePersonInfo", player);
		// Gold, property 0 and comboReady are changed after saving so that the load must overwrite
		// them, and the second save must match the first byte for byte.
		CombatTest.setProp(player, 6, 777);
		CombatTest.setProp(player, 0, 3);
		((byte[]) Emulator.get("Player2", "comboReady"))[0] = 4;
		assertTrue((Boolean) Emulator.call("ResourceLoader", "loadPersonInfo", player));
		assertArrayEquals(saved, (byte[]) Emulator.call("ResourceLoader", "savePersonInfo", player));
	}
}
