/*
 * Checks movement, camera and scene loading in the running game. Its setup and helpers are also
 * used by CombatTest, SkillTest and StoryTest. newGame takes a fresh run through the sound prompt,
 * menu and briefing to state 9. loadScene changes scene and waits until the canvas reports the new
 * scene and loading has ended. The tests share one player in name order, and f switches to scene
 * 2, so g runs there.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage play after new game: the prologue, then the stage with a wall. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	/** A new game whose prologue script was seen before, so nothing but the player acts. */
	@BeforeClass
	public static void newGame() throws Exception {
		// Reaches the sound prompt on a first launch; on later calls the same MIDlet must be back
		// at Game.SOUND within 5 s.
		Emulator.start();
		((byte[]) Emulator.get("Painter", "buffer"))[19] = 1;
		// The Painter flag has to be set before the prompt is answered, since the presses below
		// start the game.
		assertTrue(Emulator.waitState(Game.SOUND, 5000));
		// The first press answers the sound prompt and the second selects from the menu at its
		// current entry; reaching BRIEF within 10 s confirms a game started.
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(Game.BRIEF, 10000));
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(9, 1000));
	}

	/** Changes scene as Player2's scripts do, and passes its briefing if it has one. */
	static void loadScene(int scene) throws Exception {
		// sceneId is set before switchScreen so the switch loads that scene; the poll allows up to
		// 10 s (200 × 50 ms) for the canvas to report it and leave LOADING.
		Emulator.set("Game", "sceneId", (byte) scene);
		Emulator.call("Game", "switchScreen", (byte) 0, (byte) 15);
		for (int i = 0; i < 200 && (((Number) Emulator.get(Emulator.canvas(), "currentSceneId")).intValue() != scene
				|| ((Number) Emulator.get("Game", "gameState")).byteValue() == Game.LOADING); i++) {
			Thread.sleep(50);
		}
		// An extra 200 ms lets a briefing, if the scene has one, appear before the state is
		// checked.
		Thread.sleep(200);
		if (((Number) Emulator.get("Game", "gameState")).byteValue() == Game.BRIEF) {
			Emulator.press(Canvas.KEY_NUM5);
		}
		assertTrue(Emulator.waitState(9, 1000));
	}

	/**
	 * Looks Game.player up again on each call and returns the named field as an int.
	 */
	static int player(String field) throws Exception {
		return ((Number) Emulator.get(Emulator.get("Game", "player"), field)).intValue();
	}

	/**
	 * Row count of a static ResourceLoader table, or 0 when it is null.
	 */
	static int rows(String table) throws Exception {
		Object[] t = (Object[]) Emulator.get("ResourceLoader", table);
		return t == null ? 0 : t.length;
	}

	@Test
	public void a_theSceneIsBuiltFromItsTables() throws Exception {
		Object[] enemies = (Object[]) Emulator.get("Game", "enemies");
		// One enemy per effectTable row, and TaskChecker.taskType must be 2 in this scene.
		assertEquals(rows("effectTable"), enemies.length);
		assertEquals(2, ((Number) Emulator.get("TaskChecker", "taskType")).intValue());
	}

	@Test
	public void b_aJumpLandsBackOnTheFloor() throws Exception {
		int floor = player("posY");
		// press holds KEY_NUM2 only 150 ms, and posY must already be above the floor when it
		// returns; 2 s is allowed for landing.
		Emulator.press(Canvas.KEY_NUM2);
		assertTrue(player("posY") < floor);
		Thread.sleep(2000);
		assertEquals(floor, player("posY"));
	}

	@Test
	public void c_theCameraStaysInsideTheMap() throws Exception {
		Object game = Emulator.canvas();
		// Holding left for 1.5 s drives the player to the map's left edge, where cameraX must be 0
		// and posX under 40.
		Emulator.call(game, "keyPressed", Canvas.KEY_NUM4);
		Thread.sleep(1500);
		Emulator.call(game, "keyReleased", Canvas.KEY_NUM4);

		assertEquals(0, ((Number) Emulator.get("Game", "cameraX")).intValue());
		assertTrue(player("posX") < 40);
	}

	@Test
	public void d_theHillLiftsThePlayerAndLetsItDown() throws Exception {
		Object game = Emulator.canvas();
		Emulator.set(Emulator.get("Game", "player"), "posX", 120);
		Emulator.call(game, "keyPressed", Canvas.KEY_NUM6);
		// top starts at floor height 288 and keeps the smallest posY while walking right from 120
		// to 300; under 240 shows a lift, and 288 again 300 ms later shows the descent.
		int top = 288;
		while (player("posX") < 300) {
			top = Math.min(top, player("posY"));
			Thread.sleep(20);
		}
		Emulator.call(game, "keyReleased", Canvas.KEY_NUM6);
		assertTrue(top < 240);
		Thread.sleep(300);
		assertEquals(288, player("posY"));
	}

	@Test
	public void e_holdingUpAtTheLadderClimbsIt() throws Exception {
		Object game = Emulator.canvas();
		// At x 400, holding up for 500 ms must give actionState 19; after release it must be 18,
		// with posY unchanged over 300 ms and below 280.
		Emulator.set(Emulator.get("Game", "player"), "posX", 400);
		Thread.sleep(300);
		Emulator.call(game, "keyPressed", Canvas.KEY_NUM2);
		Thread.sleep(500);
		assertEquals(19, player("actionState"));
		Emulator.call(game, "keyReleased", Canvas.KEY_NUM2);
		Thread.sleep(200);
		int y = player("posY");
		Thread.sleep(300);
		assertEquals(18, player("actionState"));
		assertEquals(y, player("posY"));
		assertTrue(y < 280);
	}

	@Test
	public void f_walkingRightStopsAtTheWall() throws Exception {
		// Switches to scene 2 here, and later tests stay in it; from 370, walking right for about
		// 2.3 s must move the player but end between 400 and 480.
		loadScene(2);
		Object game = Emulator.canvas();
		Emulator.set(Emulator.get("Game", "player"), "posX", 370);
		Thread.sleep(200);
		int x = player("posX");
		Emulator.call(game, "keyPressed", Canvas.KEY_NUM6);
		Thread.sleep(300);
		assertTrue(player("posX") > x);
		Thread.sleep(2000);
		Emulator.call(game, "keyReleased", Canvas.KEY_NUM6);
		assertTrue(player("posX") < 480);
		assertTrue(player("posX") > 400);
	}

	@Test
	public void g_fallingOffTheStageCostsALifeAndStartsAgain() throws Exception {
		Object player = Emulator.get("Game", "player");
		// Property 2 is raised by one before dropping the player to posY 2000; after 2 s it must
		// read 1 and the player stand at (40, 288).
		Emulator.call(player, "changeProperty", 2, 1);
		Emulator.set(player, "posY", 2000);
		Thread.sleep(2000);
		assertEquals(1, ((Number) Emulator.call(player, "getPropertyValue", 2)).intValue());
		assertEquals(40, player("posX"));
		assertEquals(288, player("posY"));
	}
}
