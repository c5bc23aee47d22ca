/*
 * Drives combat in scene 2 through the running emulator, reading and writing game fields by
 * reflection and calling game methods directly. The class setup starts a new game through PlayTest
 * and loads scene 2 once. After that, every test shares the same player and enemies. The methods
 * run in name order as one sequence, and each inherits the positions, health and state the
 * previous one left. Actor properties live in an indexed props array whose entries hold a value
 * field, and prop and setProp wrap that lookup.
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

/** Combat rules in the stage (scene 2), where damage counts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {

	/**
	 * Player actor, fetched once after the scene loads; tests change it in place, so its state
	 * carries from one test to the next.
	 */
	static Object player;

	@BeforeClass
	public static void toTheStage() throws Exception {
		// newGame has to run first: it answers the sound prompt and menu and waits past the
		// briefing, and loadScene expects the game in that state.
		PlayTest.newGame();
		PlayTest.loadScene(2);
		player = Emulator.get("Game", "player");
	}

	/**
	 * Reads props[i].value reflectively and widens it through Number, so it works whatever numeric
	 * type the field has; these tests treat index 0 as health.
	 */
	static int prop(Object actor, int i) throws Exception {
		return ((Number) Emulator.get(((Object[]) Emulator.get(actor, "props"))[i], "value")).intValue();
	}

	static void setProp(Object actor, int i, int v) throws Exception {
		// Boxed as a Short: reflection will widen a Short into a wider field but rejects an
		// Integer for a short one; values outside the short range wrap.
		Emulator.set(((Object[]) Emulator.get(actor, "props"))[i], "value", (short) v);
	}

	@Test
	public void a_aBlowOnAnEnemyFeedsThePlayer() throws Exception {
		Object enemy = ((Object[]) Emulator.get("Game", "enemies"))[1];
		int mp = prop(player, 1);
		// The enemy's own border is passed as the attack box, so the blow overlaps it without
		// walking into range.
		Emulator.call("Game", "attackEnemies", Emulator.call(enemy, "getBorder", true));
		assertTrue(prop(player, 1) > mp);
	}

	@Test
	public void b_aDashWithoutEnergyOrWhileCoolingDownWarns() throws Exception {
		// Emptying property 1 first makes the -5 change a test of the lower bound: 0 - 5 must stay
		// 0.
		setProp(player, 1, 0);
		Emulator.call(player, "changeProperty", 1, -5); // energy never goes below empty
		assertEquals(0, prop(player, 1));
		// With no energy, KEY_NUM0 must raise energyWarning and leave actionState off 7.
		Emulator.press(Canvas.KEY_NUM0);
		assertTrue((Boolean) Emulator.get("Game", "energyWarning"));
		assertFalse(((Number) Emulator.get(player, "actionState")).intValue() == 7);
		setProp(player, 1, 100);
		((int[]) Emulator.get("Game", "skillDelays"))[0] = 200;
		// Energy is back at 100 and skillDelays[0] is 200, so this press meets a pending delay
		// instead; energy still at 100 shows nothing was spent.
		Emulator.press(Canvas.KEY_NUM0);
		assertTrue((Boolean) Emulator.get("Game", "cooldownWarning"));
		assertEquals(100, prop(player, 1));
	}

	@Test
	public void c_anEnemyInReachStrikesButNotWhileADialogIsOpen() throws Exception {
		// At x 275 an enemy is in reach; the loop polls up to 30 times 100 ms for health to drop
		// below 200.
		Emulator.set(player, "posX", 275);
		for (int i = 0; i < 30 && prop(player, 0) == 200; i++) {
			Thread.sleep(100);
		}
		assertTrue(prop(player, 0) < 200);
		// With gameState forced to 3, health back at 200 and enemy 1 forced into state 13, a full
		// second must pass with no damage.
		Emulator.set("Game", "gameState", (byte) 3);
		setProp(player, 0, 200);
		Emulator.call(player, "setState", (byte) 0);
		Emulator.call(((Object[]) Emulator.get("Game", "enemies"))[1], "setState", (byte) 13);
		Thread.sleep(1000);
		assertEquals(200, prop(player, 0));
		// Restores state 9 and moves the player back to x 40, away from x 275, before the next
		// test takes over.
		Emulator.set("Game", "gameState", (byte) 9);
		Emulator.set(player, "posX", 40);
		Thread.sleep(2500);
	}

	@Test
	public void d_defenceTakesItsShareAndAHitIsNotRepeatedWhileReeling() throws Exception {
		// Two identical 50-point hits in a row: 200 - (50 - 4) = 154 expected, so 4 is taken off
		// the first and the second is not applied.
		setProp(player, 0, 200);
		Object box = Emulator.call(player, "getBorder", true);
		Emulator.call(Emulator.canvas(), "attackPlayer", box, 50);
		Emulator.call(Emulator.canvas(), "attackPlayer", box, 50);
		assertEquals(200 - (50 - 4), prop(player, 0));
	}

	@Test
	public void e_aCoinFliesToTheHudAndASoulHomesInAndRaisesTheLevel() throws Exception {
		// A soul almost straight above or below heads straight down or up (directions of 9 degrees).
		assertEquals(30, Emulator.call("Painter", "directionOf", 1, 100));
		assertEquals(10, Emulator.call("Painter", "directionOf", 1, -100));
		Object game = Emulator.canvas();
		// dropItem type 1 at (100, 100) must leave the first prize with state[0] equal to 2.
		Emulator.call(game, "dropItem", 100, 100, 1);
		Object[] prizes = (Object[]) Emulator.get("Game", "prizes");
		assertEquals((short) 2, ((short[]) Emulator.get(prizes[0], "state"))[0]);
		// Property 5 is set to 199 and property 7 read first; the type 2 drop 120 above the player
		// must reach Game.LEVEL within 3 s and raise property 7 by exactly one.
		setProp(player, 5, 199);
		int level = prop(player, 7);
		Emulator.call(game, "dropItem", PlayTest.player("posX"), PlayTest.player("posY") - 120, 2);
		assertTrue(Emulator.waitState(Game.LEVEL, 3000));
		assertEquals(level + 1, prop(player, 7));
		// KEY_NUM5 leaves the level screen, and state 9 must follow within 1 s.
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(9, 1000));
	}

	@Test
	public void f_aWaveZoneLocksTheCameraUntilItsWaveHasCome() throws Exception {
		// At x 610 leftBound must stop being -1 within 500 ms.
		Emulator.set(player, "posX", 610);
		Thread.sleep(500);
		assertTrue(((Number) Emulator.get("Game", "leftBound")).intValue() != -1);
		Thread.sleep(1500);
		boolean spawned = false;
		// A boss counts as spawned when stats[20] is 2 and it is in play; OR-ing over all bosses
		// needs only one to match.
		for (Object b : (Object[]) Emulator.get(Emulator.canvas(), "bosses")) {
			spawned |= ((short[]) Emulator.get(b, "stats"))[20] == 2 && (Boolean) Emulator.get(b, "inPlay");
		}
		assertTrue(spawned);
		// Polls up to 10 s for leftBound to return to -1.
		for (int i = 0; i < 100 && ((Number) Emulator.get("Game", "leftBound")).intValue() != -1; i++) {
			Thread.sleep(100);
		}
		assertEquals(-1, ((Number) Emulator.get("Game", "leftBound")).intValue());
	}

	@Test
	public void g_losingTheLastLifeEndsTheGame() throws Exception {
		// With property 2 at 1 and posY 2000, state 2 must follow within 3 s, and KEY_NUM5 from
		// there must reach the menu.
		setProp(player, 2, 1);
		Emulator.set(player, "posY", 2000);
		assertTrue(Emulator.waitState(2, 3000));
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(Game.MENU, 1000));
	}
}
