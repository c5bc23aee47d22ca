/*
 * Exercises the game's ResourceLoader directly on the running emulator: each test calls loader
 * methods by reflection, then checks the sizes of the static tables they fill. quietly swaps
 * System.out for a buffer during the loads and fails if the captured text matches any of the
 * listed error markers, so errors that are only printed still fail. rows checks a table's row
 * count and per-row minimum length.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import org.junit.BeforeClass;
import org.junit.Test;

/** Loads every resource through the game's own ResourceLoader and checks the tables the code indexes. */
public class ResourceTest {

	/**
	 * The canvas and its loader, captured once; both tests load into the same static tables, so
	 * later loads replace earlier ones.
	 */
	private static Object game;
	private static Object loader;

	@BeforeClass
	public static void startGame() throws Exception {
		Emulator.start();
		Thread.sleep(1500); // past the logo's own loads; the sound prompt then waits for a key
		game = Emulator.canvas();
		loader = Emulator.get(game, "loader");
	}

	/**
	 * A Runnable that may throw, so the lambdas can make reflective calls without wrapping checked
	 * exceptions.
	 */
	interface Load {
		void run() throws Exception;
	}

	/** Runs the loads and fails on any error line they print. */
	private static void quietly(Load load) throws Exception {
		// System.out is restored in finally even when a load throws; the log check runs only when
		// all loads returned.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			load.run();
		} finally {
			System.setOut(out);
		}
		String text = log.toString("UTF-8");
		// (?s) lets . cross newlines, and the whole captured log becomes the failure message.
		assertFalse(text, text.matches("(?s).*([Ee]rror|er =|ex =|loadgame|loadMusic =).*"));
	}

	private static void call(String name, Object... args) throws Exception {
		Emulator.call(loader, name, args);
	}

	private static Object t(String name) throws Exception {
		return Emulator.get("ResourceLoader", name);
	}

	/** Table name has at least n rows, each at least len long (len 0: rows may be empty). */
	private static void rows(String name, int n, int len) throws Exception {
		Object table = t(name);
		assertTrue(name + " missing", table != null);
		assertTrue(name + " rows", Array.getLength(table) >= n);
		// With len 0 the loop never runs, so rows are not opened at all.
		for (int i = 0; len > 0 && i < Array.getLength(table); i++) {
			assertTrue(name + "[" + i + "] too short", Array.getLength(Array.get(table, i)) >= len);
		}
	}

	@Test
	public void everySharedFileAndImageLoads() throws Exception {
		quietly(() -> {
			call("loadOtherData", true);
			call("loadOtherData", false);
			call("loadDrawActorData", true);
			call("loadDrawActorData", false);
			call("loadStringData");
			Emulator.set("Game", "needsDataLoad", true);
			call("loadDrawData");
			// Only the image and scene-image ids listed here are loaded and checked.
			for (int id : new int[] { 0, 2, 3, 5, 15 }) {
				call("loadImages", id, true);
			}
			for (int id : new int[] { 0, 2, 7, 10, 12, 14, 15, 20, 21, 24, 26, 27, 30 }) {
				call("setSceneImages", id, true);
			}
		});
		assertEquals(40, ((byte[]) t("cosTable")).length);
		rows("actionFrames", 20, 60); // player types 0-2, 18, 19 and NPC types 6-14, actions 0-59
		rows("enemyActionFrames", 11, 60); // enemyStats rows
		rows("auxLayer", 11, 1);
		rows("boxSizes", 11, 120);
		rows("boxOffsets", 11, 120);
		rows("partRects", 11, 4);
		rows("tileTable", 10, 4);
		rows("playerPartRects", 1, 4);
		rows("attackIndex", 12, 60); // player types 0-2, enemy attack types 3-11
		rows("animBytes", 12, 1);
		rows("animTiles", 12, 1);
		assertTrue(((short[][][]) t("actorLayerC"))[0].length > 0);
		// Each pair is a layer index and a count n: layerAnimation[layer] needs n entries with a
		// non-empty last one, and drawPoints and frameOffsets at least 2n values; for example {4,
		// 35} needs 35 entries and 70 values.
		int[][] actions = { { 0, 1 }, { 1, 18 }, { 2, 3 }, { 4, 35 }, { 6, 11 }, { 7, 6 }, { 8, 8 }, { 9, 1 }, { 11, 11 },
				{ 12, 9 }, { 13, 14 }, { 14, 6 }, { 15, 8 }, { 16, 1 }, { 17, 3 }, { 20, 3 }, { 21, 2 }, { 22, 2 }, { 24, 3 } };
		short[][][] anim = (short[][][]) t("layerAnimation");
		for (int[] pa : actions) {
			assertTrue("layerAnimation " + pa[0], anim[pa[0]].length >= pa[1] && anim[pa[0]][pa[1] - 1].length > 0);
			assertTrue("drawPoints " + pa[0], ((short[][]) t("drawPoints"))[pa[0]].length >= 2 * pa[1]);
			assertTrue("frameOffsets " + pa[0], ((short[][]) t("frameOffsets"))[pa[0]].length >= 2 * pa[1]);
		}
		rows("headTable", 1, 11);
		rows("personTable", 1, 7);
		rows("personScripts", 1, 1);
		// cellFlags needs at least as many rows as personTable has.
		rows("cellFlags", ((short[][]) t("personTable")).length, 0);
		short[][][][] scripts = (short[][][][]) t("blockLayers");
		for (short[][][] row : scripts) {
			for (short[][] seq : row) {
				assertTrue("an empty enemy script recurses for ever", seq.length > 0);
			}
		}
		rows("strMenu", 7, 0);
		rows("strOther", 3, 0);
		assertTrue(((String[]) Emulator.get("Game", "messages")).length >= 8);
	}

	@Test
	public void eachShippedSceneHasWhatItsObjectsRead() throws Exception {
		quietly(() -> {
			call("loadOtherData", true);
			call("loadOtherData", false);
			call("loadDrawActorData", false);
		});
		// Scenes 0 to 2 are loaded in turn with the same four calls, and each check reads the
		// tables left by that scene's loads.
		for (int sp = 0; sp < 3; sp++) {
			final int scene = sp;
			quietly(() -> {
				call("loadMapData", scene);
				call("loadGameImage", scene);
				call("loadObjectData", scene);
				call("loadTrackData", scene);
			});
			// mapWidth is read from the canvas and mapHeight from the class; their product must
			// equal the mapCells length.
			assertEquals(((Number) Emulator.get(game, "mapWidth")).intValue() * ((Number) Emulator.get("Game", "mapHeight")).intValue(),
					((short[]) Emulator.get(game, "mapCells")).length);
			assertTrue(((int[]) t("sceneIndex")).length >= 5);
			rows("safeAreas", 0, 4); // Player2 reads it every frame, in every scene
			rows("pathTable", 0, 9);
			rows("effectTable", 0, 7);
			// trackScripts needs a row for each effectTable row of this scene.
			rows("trackScripts", ((short[][]) t("effectTable")).length, 1);
			rows("objectTable", 0, 9);
			rows("stepTable", 0, 5);
			rows("armTable", 0, 3);
			rows("bodyTable", 0, 6);
			rows("itemTable", 0, 6);
			rows("spriteTable", 0, 8);
			rows("platformDefs", 0, 6);
			rows("trackTable", 0, 2);
			// For each headTable zone of this scene, zone[6] indexes trackSpawns, so that table
			// needs zone[6] + 1 rows.
			for (short[] zone : (short[][]) t("headTable")) {
				if (zone[0] == sp) {
					rows("trackSpawns", zone[6] + 1, 0);
				}
			}
		}
	}

	@Test
	public void seekSectionJumpsToItsSceneAndSkipsAbsentOnes() throws Exception {
		// Two sections: scene 0 present at +5 past the 11-byte header, scene 1 absent.
		Emulator.set(loader, "buffer", new byte[] { 2, 1, 0, 0, 0, 0, 5, 0, 0, 0, 0 });
		// For a present scene seekSection returns true and moves offset; for an absent one it
		// returns false.
		assertEquals(true, Emulator.call(loader, "seekSection", 0, 0));
		assertEquals(16, Emulator.get(loader, "offset"));
		assertEquals(false, Emulator.call(loader, "seekSection", 1, 0));
	}
}
