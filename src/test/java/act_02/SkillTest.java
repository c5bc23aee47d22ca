/*
 * Exercises the player's skills in scene 2 against enemies 1 and 2, in the same game session the
 * other stage tests use. Setup reuses PlayTest's new game and scene loading and takes enemy 0 out
 * of play. placeAt then resets positions and enemy health before each case, and CombatTest's prop
 * and setProp read and write property 0. Tests run in name order and inherit the energy, positions
 * and enemies that earlier ones leave.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The skills in the stage (scene 2): the counter, the ranged shot and the ultimate. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkillTest {

	static Object player;
	static Object[] enemies;

	/** The stage, with its boss (enemy 0) out of the way. */
	@BeforeClass
	public static void toTheStage() throws Exception {
		PlayTest.newGame();
		PlayTest.loadScene(2);
		player = Emulator.get("Game", "player");
		enemies = (Object[]) Emulator.get("Game", "enemies");
		Emulator.set(enemies[0], "inPlay", false);
	}

	/** Once the player stands idle, puts it at x facing right, and an enemy at ex with the given health. */
	static void placeAt(int x, Object enemy, int ex, int health) throws Exception {
		// Polls up to 5 s for actionState 0 so an action still playing from the last step does not
		// act on the new positions; the 300 ms after the moves lets the game take them up.
		for (int i = 0; i < 50 && PlayTest.player("actionState") != 0; i++) {
			Thread.sleep(100);
		}
		Emulator.set(player, "posX", x);
		Emulator.set(player, "facing", (byte) 1);
		Emulator.set(enemy, "posX", ex);
		CombatTest.setProp(enemy, 0, health);
		Thread.sleep(300);
	}

	@Test
	public void a_sixBlowsRaiseTheAlertOverTheEnemyAndEightCounters() throws Exception {
		Object enemy = enemies[1];
		// Passing the enemy's current health leaves it unchanged.
		placeAt(40, enemy, 200, CombatTest.prop(enemy, 0)); // a fresh enemy outlasts the six blows
		for (int i = 0; i < 6; i++) {
			// Six blows with the enemy's own border as the box, so every one connects.
			Emulator.call("Game", "attackEnemies", Emulator.call(enemy, "getBorder", true));
		}
		assertTrue((Boolean) Emulator.get(enemy, "alertActive"));
		Thread.sleep(300);
		assertTrue("the alert is drawn", ((Number) Emulator.get(enemy, "alertTimer")).intValue() > 0);
		Object game = Emulator.canvas();
		Emulator.call(game, "keyPressed", Canvas.KEY_NUM8);
		Thread.sleep(100);
		// Holding KEY_NUM8 while the alert is up must give actionState 52 within 100 ms and clear
		// the alert.
		assertEquals(52, PlayTest.player("actionState"));
		Emulator.call(game, "keyReleased", Canvas.KEY_NUM8);
		assertFalse((Boolean) Emulator.get(enemy, "alertActive"));
		Thread.sleep(500);
		// From x 40: 40 - 3 × 5 + 40 = 65.
		assertEquals("three steps back, then the lunge", 40 - 3 * 5 + 40, PlayTest.player("posX"));
	}

	@Test
	public void b_theRangedShotFliesAndHurtsAnEnemy() throws Exception {
		Object enemy = enemies[1];
		placeAt(120, enemy, 200, 300);
		Emulator.press(Canvas.KEY_POUND);
		Thread.sleep(700);
		assertTrue(CombatTest.prop(enemy, 0) < 300);
		Thread.sleep(1500); // the hit's 20-tick window runs out
		// The enemy is then moved to 148, next to the player at 120, and a plain KEY_NUM5 blow
		// must still hurt it after the shot.
		placeAt(120, enemy, 148, 300);
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue("a blow after the shot lands", CombatTest.prop(enemy, 0) < 300);
	}

	@Test
	public void c_theUltimateDropsItsBulletsOnEnemies() throws Exception {
		// Enemies on either side of the player at 120 (at 68 and 188); after 3.5 s both must be
		// hurt and the player back at actionState 0.
		placeAt(120, enemies[1], 68, 300);
		placeAt(120, enemies[2], 188, 300);
		Object energy = ((Object[]) Emulator.get(player, "props"))[1];
		// Energy is set to its own max field, so the check does not depend on the max value.
		Emulator.set(energy, "value", Emulator.get(energy, "max"));
		Emulator.press(Canvas.KEY_NUM9);
		Thread.sleep(3500);
		assertTrue(CombatTest.prop(enemies[1], 0) < 300);
		assertTrue(CombatTest.prop(enemies[2], 0) < 300);
		assertEquals(0, PlayTest.player("actionState"));
	}

	@Test
	public void d_theSpecialShakesTheView() throws Exception {
		Object energy = ((Object[]) Emulator.get(player, "props"))[1];
		Emulator.set(energy, "value", Emulator.get(energy, "max"));
		Emulator.call(Emulator.canvas(), "keyPressed", Canvas.KEY_NUM7);
		boolean shaken = false;
		// Polls every 20 ms for about 1 s, since spreadTimer may count back down to 0 before a
		// single later read.
		for (int i = 0; i < 50 && !shaken; i++) {
			shaken = ((Number) Emulator.get(Emulator.canvas(), "spreadTimer")).intValue() > 0;
			Thread.sleep(20);
		}
		Emulator.call(Emulator.canvas(), "keyReleased", Canvas.KEY_NUM7);
		assertTrue(shaken);
	}

	@Test
	public void e_aShotThatKillsLeavesThePlayerOpenToBlows() throws Exception {
		// Enemy 2 is parked at x 20 for the shot, then moved to 148 once enemy 1 is out of play;
		// the player must lose health within 3 s.
		Emulator.set(enemies[2], "posX", 20); // out of the shot's path
		placeAt(120, enemies[1], 200, 10);
		Emulator.press(Canvas.KEY_POUND);
		Thread.sleep(700);
		assertFalse((Boolean) Emulator.get(enemies[1], "inPlay"));
		int health = CombatTest.prop(player, 0);
		Emulator.set(enemies[2], "posX", 148);
		for (int i = 0; i < 30 && CombatTest.prop(player, 0) == health; i++) {
			Thread.sleep(100);
		}
		assertTrue("the other enemy's strike hurts", CombatTest.prop(player, 0) < health);
	}
}
