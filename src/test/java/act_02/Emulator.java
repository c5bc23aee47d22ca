package act_02;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet inside MicroEmulator (its class loader is the one that finds /res) and reaches
 * the game's classes by reflection, since they are loaded there and not by the test's loader.
 */
final class Emulator {

	/**
	 * Static, so the emulator starts once per JVM and every test class reuses the game where the
	 * last one left it.
	 */
	private static MIDlet midlet;

	/**
	 * On first use, starts MicroEmulator headless and polls up to 200 x 50 ms (10 s) for the
	 * MIDlet. It returns null if none appears.
	 */
	static synchronized MIDlet start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "act_02.Twin" });
			for (int i = 0; i < 200 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
				Thread.sleep(50);
			}
		}
		return midlet;
	}

	static Object canvas() throws Exception {
		return Display.getDisplay(start()).getCurrent();
	}

	static Class<?> type(String name) throws Exception {
		// Game classes must come from the MIDlet's loader. The same name loaded by the test loader
		// would be a separate class with its own statics.
		return Class.forName("act_02." + name, true, start().getClass().getClassLoader());
	}

	/**
	 * Walks up the superclass chain so inherited fields are found. Once Object has been searched,
	 * the last NoSuchFieldException is rethrown.
	 */
	private static Field field(Class<?> c, String name) throws Exception {
		for (;; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/**
	 * A String target names a game class and means a static member; any other target is an
	 * instance. set and call follow the same rule.
	 */
	static Object get(Object target, String name) throws Exception {
		Class<?> c = target instanceof String ? type((String) target) : target.getClass();
		return field(c, name).get(target instanceof String ? null : target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		Class<?> c = target instanceof String ? type((String) target) : target.getClass();
		field(c, name).set(target instanceof String ? null : target, value);
	}

	/**
	 * Takes the first method with a matching name and argument count, searching up the chain.
	 * Overloads with the same count are not told apart.
	 */
	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof String ? type((String) target) : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target instanceof String ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Presses and releases a key on the game canvas, a frame apart. */
	static void press(int keyCode) throws Exception {
		Object game = canvas();
		call(game, "keyPressed", keyCode);
		// 150 ms after each edge lets the game loop run between the press and the release.
		Thread.sleep(150);
		call(game, "keyReleased", keyCode);
		Thread.sleep(150);
	}

	/** Removes the three save stores, so a run starts with no save. */
	static void deleteSaves() {
		for (String name : new String[] { "saveScene", "savePoint", "savePer" }) {
			try {
				javax.microedition.rms.RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
				// not there
			}
		}
	}

	/** Waits until the game's state is the given one. */
	static boolean waitState(int state, long millis) throws Exception {
		// Polls every 50 ms and returns false on timeout instead of throwing, so the caller's
		// assert reports the failure.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (((Number) get("Game", "gameState")).intValue() == state) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
