package act_02;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScratchTest {
	@BeforeClass
	public static void go() throws Exception { PlayTest.newGame(); PlayTest.loadScene(2); }

	static void p(String s) throws Exception {
		Object m = ((Object[]) Emulator.get("Game", "movers"))[0];
		System.out.println(s + " x=" + PlayTest.player("posX") + " y=" + PlayTest.player("posY") + " st=" + PlayTest.player("actionState") + " hp=" + CombatTest.prop(Emulator.get("Game", "player"), 0) + " mover=" + Emulator.get(m, "posX") + "," + Emulator.get(m, "posY") + " act=" + Emulator.get(m, "active") + " mb=" + java.util.Arrays.toString((int[]) Emulator.call(m, "getBorder")) + " fb=" + java.util.Arrays.toString((int[]) Emulator.call(Emulator.get("Game", "player"), "footBox", true)) + " vy=" + PlayTest.player("velY") + " ctl=" + Emulator.get(Emulator.get("Game", "player"), "controller"));
	}

	@Test
	public void ride() throws Exception {
		Object pl = Emulator.get("Game", "player");
		Object m = ((Object[]) Emulator.get("Game", "movers"))[0];
		((byte[]) Emulator.get("Painter", "emptyMarks"))[0] = 2;
		p("start");
		Emulator.set(pl, "posX", ((Number) Emulator.get(m, "posX")).intValue() + 30);
		Emulator.set(pl, "posY", ((Number) Emulator.get(m, "posY")).intValue() - 30);
		for (int i = 0; i < 30; i++) { Thread.sleep(100); p("r"); }
		Emulator.set(pl, "posX", 420); Emulator.set(pl, "posY", 288);
		for (int i = 0; i < 15; i++) { Thread.sleep(100); p("h"); }
	}
}
