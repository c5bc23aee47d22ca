/*
 * Checks that the launched MIDlet shows a Game canvas on the display within 500 ms.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void theMidletShowsTheGameCanvas() throws Exception {
		Emulator.start();
		Thread.sleep(500);
		assertEquals("act_02.Game", Emulator.canvas().getClass().getName());
	}
}
