/*
 * Walks the menus from launch to exit in one MIDlet session. The tests run in name order and none
 * restarts the emulator, so each starts on the screen the previous one left. Input goes through
 * Emulator.press, a key press and a release 150 ms apart. Results are checked by polling
 * Game.gameState or reading canvas fields.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Walks the front end in the order a player meets it: logo, sound prompt, menu, game, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {

	@Test
	public void a_logoLeadsToTheSoundPrompt() throws Exception {
		// start() launches the emulator only on its first call; later calls return the same
		// MIDlet.
		Emulator.start();
		assertTrue(Emulator.waitState(Game.SOUND, 5000));
		assertNotNull(((Object[]) Emulator.get("ResourceLoader", "logoImages"))[0]);
	}

	@Test
	public void b_answeringYesStartsTheMusic() throws Exception {
		// KEY_NUM5 takes the prompt's default answer; settings.mode must then read 1.
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(Game.MENU, 2000));
		Object game = Emulator.canvas();
		assertTrue((Boolean) Emulator.get(game, "musicPlaying"));
		assertEquals((byte) 1, Emulator.get(Emulator.get(game, "settings"), "mode"));
	}

	@Test
	public void c_soundEntryTurnsTheMusicOff() throws Exception {
		// Two steps down with KEY_NUM8, then a select, act on the sound entry.
		Emulator.press(Canvas.KEY_NUM8);
		Emulator.press(Canvas.KEY_NUM8);
		Emulator.press(Canvas.KEY_NUM5);
		assertFalse((Boolean) Emulator.get(Emulator.canvas(), "musicPlaying"));
	}

	@Test
	public void d_continueWithoutSaveStaysInTheMenu() throws Exception {
		// With the save record stores removed, the entry one step up must leave the state at MENU
		// and set a notice.
		Emulator.deleteSaves();
		Emulator.press(Canvas.KEY_NUM2);
		Emulator.press(Canvas.KEY_NUM5);
		assertEquals(Game.MENU, ((Number) Emulator.get("Game", "gameState")).byteValue());
		assertNotNull(Emulator.get(Emulator.canvas(), "notice"));
	}

	@Test
	public void e_pauseFreezesUntilAKey() throws Exception {
		Object game = Emulator.canvas();
		// Pauses through the emulator's MIDlet access, as the platform would; a key must resume
		// the same canvas object, not a new one.
		MIDletBridge.getMIDletAccess(Emulator.start()).pauseApp();
		assertTrue((Boolean) Emulator.call("Game", "isPaused"));
		Emulator.press(Canvas.KEY_NUM5);
		assertFalse((Boolean) Emulator.call("Game", "isPaused"));
		assertEquals(game, Emulator.canvas());
	}

	@Test
	public void f_newGameLoadsTheFirstScene() throws Exception {
		// Up and select from where the cursor was left; loading may take up to 10 s before BRIEF
		// shows with sceneId 1.
		Emulator.press(Canvas.KEY_NUM2);
		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitState(Game.BRIEF, 10000));
		assertEquals((byte) 1, Emulator.get("Game", "sceneId"));
	}

	@Test
	public void g_exitClosesTheMidlet() throws Exception {
		MIDlet midlet = Emulator.start();
		// Forces MENU with index 3 so the exit does not depend on where earlier tests left the
		// cursor; a null MIDlet context afterwards means the MIDlet was destroyed.
		Emulator.set("Game", "gameState", Game.MENU);
		Emulator.set(Emulator.canvas(), "menuIndex", 3);
		Emulator.press(Canvas.KEY_NUM5);
		Thread.sleep(500);
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
