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
		Emulator.start();
		assertTrue(Emulator.waitState(Game.SOUND, 5000));
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(Game.BRIEF, 10000));
		Emulator.press(Canvas.KEY_NUM5);
	}

	@Test
	public void a_thePrologueScriptTalksWaitsForItsKeysAndLeadsToTheStage() throws Exception {
		assertTrue(Emulator.waitState(5, 1000));
		assertEquals(0, ((Number) Emulator.get(Emulator.canvas(), "dialogIndex")).intValue());
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(9, 1000));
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
	public void b_aSwitchHitFourTimesOpensItsObject() throws Exception {
		Object[] sprites = (Object[]) Emulator.get("Game", "sprites");
		assertFalse((Boolean) Emulator.get(sprites[1], "active"));
		for (int i = 0; i < 4; i++) {
			Emulator.call("Game", "attackObjects", Emulator.call(sprites[0], "getHitBox"));
		}
		Thread.sleep(2000);
		assertTrue((Boolean) Emulator.get(sprites[1], "active"));
	}

	@Test
	public void c_thePlayerLandsOnTheMovingPlatformAndRidesIt() throws Exception {
		((byte[]) Emulator.get("Painter", "emptyMarks"))[0] = 2; // the wave zone there is cleared
		Object player = Emulator.get("Game", "player");
		Object platform = ((Object[]) Emulator.get("Game", "platforms"))[0];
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
	public void d_theBeatenBossCompletesTheStageAndLeadsToTown() throws Exception {
		Object boss = ((Object[]) Emulator.get("Game", "enemies"))[0];
		CombatTest.setProp(boss, 0, 1);
		Emulator.call("Game", "attackEnemies", Emulator.call(boss, "getBorder", true));
		assertTrue(Emulator.waitState(15, 3000));
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(9, 10000));
		assertEquals((byte) 0, Emulator.get("Game", "sceneId"));
	}
}
