/*
 * Plays through the prologue into scene 2 from one new game, then checks scene objects and the
 * task and event logic. Setup takes the same path as PlayTest.newGame but leaves the prologue
 * script to run, so test a sees its dialogs. The tests share the game in name order: a enters
 * scene 2, and b to e act there. From f on, the tests pause the canvas and call TaskChecker, the
 * app.scene objects and EventScheduler directly, setting their fields and stepping update by hand
 * instead of waiting on the game loop.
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

/** The prologue's script, then a switch in the stage, then its boss. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

	@BeforeClass
	public static void start() throws Exception {
		// The Painter flag is not set here, so the prologue script still plays after the briefing.
		Emulator.start();
		assertTrue(Emulator.waitState(Game.SOUND, 5000));
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(Game.BRIEF, 10000));
		Emulator.press(Canvas.KEY_NUM5);
	}

	@Test
	public void a_thePrologueScriptTalksWaitsForItsKeysAndLeadsToTheStage() throws Exception {
		// State 5 with dialogIndex 0 first; KEY_NUM5 must then lead to state 9.
		assertTrue(Emulator.waitState(5, 1000));
		assertEquals(0, ((Number) Emulator.get(Emulator.canvas(), "dialogIndex")).intValue());
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(9, 1000));
		// KEY_NUM2 alone must leave the state at 9; after KEY_NUM6 and KEY_NUM2, dialog 1 must
		// show, then scene 2's briefing.
		Emulator.press(Canvas.KEY_NUM2);
		Thread.sleep(300);
		assertEquals(9, ((Number) Emulator.get("Game", "gameState")).intValue());
		Emulator.press(Canvas.KEY_NUM6);
		Emulator.press(Canvas.KEY_NUM2);
		assertTrue(Emulator.waitState(5, 1000));
		assertEquals(1, ((Number) Emulator.get(Emulator.canvas(), "dialogIndex")).intValue());
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(Game.BRIEF, 10000));
		assertEquals((byte) 2, Emulator.get("Game", "sceneId"));
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(9, 1000));
	}

	@Test
	public void b_standingOnTheButtonArmsTheSwitch() throws Exception {
		Object[] sprites = (Object[]) Emulator.get("Game", "sprites");
		// Sprite 0 must report state 8 before the player stands at x 160, and 9 after.
		assertEquals(8, ((Number) Emulator.call(sprites[0], "getState")).intValue());
		Emulator.set(Emulator.get("Game", "player"), "posX", 160);
		Thread.sleep(500);
		assertEquals(9, ((Number) Emulator.call(sprites[0], "getState")).intValue());
	}

	@Test
	public void c_aSwitchHitFourTimesOpensItsObject() throws Exception {
		Object[] sprites = (Object[]) Emulator.get("Game", "sprites");
		assertFalse((Boolean) Emulator.get(sprites[1], "active"));
		for (int i = 0; i < 4; i++) {
			// Four hits with sprite 0's own hit box; sprite 1 must be active within 2 s.
			Emulator.call("Game", "attackObjects", Emulator.call(sprites[0], "getHitBox"));
		}
		Thread.sleep(2000);
		assertTrue((Boolean) Emulator.get(sprites[1], "active"));
	}

	@Test
	public void d_thePlayerLandsOnTheMovingPlatformAndRidesIt() throws Exception {
		((byte[]) Emulator.get("Painter", "emptyMarks"))[0] = 2; // the wave zone there is cleared
		Object player = Emulator.get("Game", "player");
		Object platform = ((Object[]) Emulator.get("Game", "platforms"))[0];
		// The player is put 24 right of platform 0 at y 200; after 600 ms the platform must be its
		// controller, carry it right, and hold posY at 241.
		Emulator.set(player, "posX", ((Number) Emulator.get(platform, "posX")).intValue() + 24);
		Emulator.set(player, "posY", 200);
		Thread.sleep(600);
		assertEquals(platform, Emulator.get(player, "controller"));
		int x = PlayTest.player("posX");
		Thread.sleep(500);
		assertTrue(PlayTest.player("posX") > x);
		assertEquals(241, PlayTest.player("posY"));
	}

	@Test
	public void e_theBeatenOrFallenBossCompletesTheStageAndLeadsToTown() throws Exception {
		Object boss = ((Object[]) Emulator.get("Game", "enemies"))[0];
		// A boss at health 1 goes down to one blow, which must give state 15 within 3 s; KEY_NUM5
		// must then lead to scene 0.
		CombatTest.setProp(boss, 0, 1);
		Emulator.call("Game", "attackEnemies", Emulator.call(boss, "getBorder", true));
		assertTrue(Emulator.waitState(15, 3000));
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(9, 10000));
		assertEquals((byte) 0, Emulator.get("Game", "sceneId"));
		PlayTest.loadScene(2); // left with its boss alive and entered again: only this entry's boss counts
		PlayTest.loadScene(0);
		PlayTest.loadScene(2);
		// This time the boss is dropped to posY 2000 instead of beaten, and the stage must still
		// complete.
		Emulator.set(((Object[]) Emulator.get("Game", "enemies"))[0], "posY", 2000);
		assertTrue(Emulator.waitState(15, 3000));
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(9, 10000));
	}

	/** Sets the task type and asks TaskChecker, with the game loop paused, which state follows. */
	private static int check(int type) throws Exception {
		// Resets state 9 before each check, so the returned state shows only what checkTask
		// changed.
		Emulator.set("Game", "gameState", (byte) 9);
		Emulator.set("TaskChecker", "taskType", type);
		Emulator.call(Emulator.get(Emulator.canvas(), "taskChecker"), "checkTask");
		return ((Number) Emulator.get("Game", "gameState")).intValue();
	}

	@Test
	public void f_eachTaskTypeEndsOnWhatItCounts() throws Exception {
		Object game = Emulator.canvas();
		// Pausing the canvas stops the game loop from running checkTask on its own while the
		// counters are set.
		Emulator.set(game, "paused", true);
		Object checker = Emulator.get(game, "taskChecker");
		// Type 1 stays at 9 with stepCount 3 and gives 15 at 4.
		Emulator.set(checker, "stepCount", 3);
		assertEquals(9, check(1));
		Emulator.set(checker, "stepCount", 4);
		assertEquals(15, check(1));
		Object player = Emulator.get("Game", "player");
		// Type 2 completes at (400, 200) but not at (400, 288).
		Emulator.set(player, "posX", 400);
		Emulator.set(player, "posY", 200);
		assertEquals(15, check(2));
		Emulator.set(player, "posY", 288);
		assertEquals(9, check(2));
		Emulator.set("TaskChecker", "killCount", 3);
		assertEquals(15, check(4));
		Emulator.set("TaskChecker", "hitCount", 3);
		assertEquals(15, check(7));
		Emulator.set("TaskChecker", "lives", 0);
		assertEquals(15, check(10));
		// For these types only taskDone decides: false keeps 9, true gives 15 (1 for type 12), and
		// checkTask must clear the flag again.
		for (int type : new int[] { 5, 6, 8, 9, 11, 12 }) {
			assertEquals(9, check(type));
			Emulator.set("TaskChecker", "taskDone", true);
			assertEquals(type == 12 ? 1 : 15, check(type));
			assertFalse((Boolean) Emulator.get("TaskChecker", "taskDone"));
		}
		// One fresh Boss replaces Game.enemies: when inactive it gives state 2 for type 3, and at
		// posX 3100 it gives 15.
		Object escorted = Emulator.type("Boss").newInstance();
		Object[] enemies = (Object[]) java.lang.reflect.Array.newInstance(Emulator.type("Boss"), 1);
		enemies[0] = escorted;
		Emulator.set("Game", "enemies", enemies);
		Emulator.set(escorted, "active", false);
		assertEquals(2, check(3));
		Emulator.set(escorted, "posX", 3100);
		assertEquals(15, check(3));
	}

	private static Object scene(String name) throws Exception {
		// Loads the class from app.scene through the MIDlet's class loader and sets picIndex 6
		// before use.
		Object o = Class.forName("app.scene." + name, true, Emulator.start().getClass().getClassLoader()).newInstance();
		Emulator.set(o, "picIndex", (byte) 6);
		return o;
	}

	/** The events an organ switch sends when it opens, in the order they wait in the queue. */
	private static String opens(int hold, int limit, int transId) throws Exception {
		// Setting head to tail empties the queue, so only this update's events are read back.
		Emulator.set("EventScheduler", "queueHead", Emulator.get("EventScheduler", "queueTail"));
		Object organ = scene("OrganSwitch");
		Emulator.set(organ, "action", (byte) 1);
		Emulator.set(organ, "hold", (byte) hold);
		Emulator.set(organ, "limit", (byte) limit);
		Emulator.set(organ, "transId", (byte) transId);
		Emulator.set(organ, "strength", 4);
		Emulator.set(organ, "timer", 100);
		Emulator.call(organ, "update");
		short[][] queue = (short[][]) Emulator.get("EventScheduler", "eventQueue");
		StringBuilder sent = new StringBuilder();
		// The queue is a ring of 30 rows; walking from head to tail with wrap-around lists each
		// event as its first two values.
		for (int i = ((Number) Emulator.get("EventScheduler", "queueHead")).intValue(); i != ((Number) Emulator.get("EventScheduler", "queueTail")).intValue(); i = (i + 1) % 30) {
			sent.append(queue[i][0]).append(':').append(queue[i][1]).append(' ');
		}
		return sent.toString().trim();
	}

	@Test
	public void g_anOrganSwitchRunsOneTransitionOrEveryStageUpToItsLimit() throws Exception {
		// Hold 2 and limit 2 send 1:2 with or without a transId; hold 1 and limit 3 send 1:1 1:2
		// 1:3, one per stage from hold up to limit.
		assertEquals("1:2", opens(2, 2, -1));
		assertEquals("1:2", opens(2, 2, 5));
		assertEquals("1:1 1:2 1:3", opens(1, 3, -1));
	}

	@Test
	public void h_eachMoverModeMovesOnceTriggered() throws Exception {
		int[][] cases = { // mode, ticks, then the expected posY, frameW and active
				{ 2, 9, 134, 32, 0 }, { 3, 17, 100, 0, 0 }, { 5, 3, 96, 32, 1 }, { 6, 1, 116, 32, 1 } };
		for (int[] c : cases) {
			Object mover = scene("Mover");
			Emulator.set(mover, "mode", c[0]);
			Emulator.set(mover, "posY", 100);
			Emulator.set(mover, "frameW", (short) 32);
			Emulator.set(mover, "frameH", (short) 16);
			// Mode 6 gets velY 16 and mode 5 target 90; the others get velY 2 and target 116.
			Emulator.set(mover, "velY", c[0] == 6 ? 16 : 2);
			Emulator.set(mover, "target", c[0] == 5 ? 90 : 116);
			Emulator.set(mover, "holdTicks", 1);
			Emulator.set(mover, "active", true);
			// One update before markDone must leave posY at 100 in every mode.
			Emulator.call(mover, "update");
			assertEquals(100, ((Number) Emulator.get(mover, "posY")).intValue());
			Emulator.call(mover, "markDone", true);
			// Then each mode runs its own tick count; for example, mode 2 after 9 ticks must end
			// at posY 134, frameW 32 and inactive.
			for (int i = 0; i < c[1]; i++) {
				Emulator.call(mover, "update");
			}
			assertEquals("mode " + c[0], c[2], ((Number) Emulator.get(mover, "posY")).intValue());
			assertEquals("mode " + c[0], c[3], ((Number) Emulator.get(mover, "frameW")).intValue());
			assertEquals("mode " + c[0], c[4] == 1, Emulator.get(mover, "active"));
		}
	}

	@Test
	public void i_queuedEventsRunInOrderPastAFailingOne() throws Exception {
		// Empties the queue and enqueues three events with 23, 99 in the middle; one run must
		// leave pendingStage 7 from the last event and the queue empty.
		Emulator.set("EventScheduler", "queueHead", Emulator.get("EventScheduler", "queueTail"));
		Emulator.call("EventScheduler", "enqueue", 27, 0, 5);
		Emulator.call("EventScheduler", "enqueue", 23, 99, 0);
		Emulator.call("EventScheduler", "enqueue", 27, 0, 7);
		Emulator.call(Emulator.get(Emulator.canvas(), "eventScheduler"), "run");
		assertEquals(7, ((Number) Emulator.get("Game", "pendingStage")).intValue());
		assertEquals(Emulator.get("EventScheduler", "queueTail"), Emulator.get("EventScheduler", "queueHead"));
	}
}
