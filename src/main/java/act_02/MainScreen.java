/*
 * Draws one frame of an animated screen: drawAll paints a fixed multi-part figure from
 * frameSequences[16], then eight background strips, then the current animation frame through
 * drawSprites, then a HUD with four buttons, a prompt, an animated icon and a number taken from
 * the player. Each sequence row packs its parts as groups of four shorts. The first two pick a
 * spriteRects rectangle and its flip, and the last two offset it from baseX/baseY, which drawAll
 * sets before either part loop runs. nextFrame maps frameCounter through frameTable to a sequence
 * row; it wraps the counter but never increments it.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen {
	byte unusedI;
	int unusedB, unusedC;
	/**
	 * Index into frameTable[0]; nextFrame sets it back to 0 once it passes the last entry.
	 */
	short frameCounter;// timer
	/**
	 * Row of frameSequences that drawSprites draws, read from frameTable at frameCounter.
	 */
	short frameIndex;// frames
	short unusedF;
	short spareShort;
	boolean unusedH = false;
	Game game;
	/**
	 * baseX/baseY are set to 120,160 on every drawAll, and drawX/drawY are recomputed for each
	 * part.
	 */
	private int drawX = 0, drawY = 0, baseX, baseY;//draw related
	public byte flag = 0;
	boolean	unusedK = false;
	/**
	 * Starts at -1; the HUD shows optionLabels[1] only when this is 1 and optionLabels[0] for any
	 * other value.
	 */
	byte selectedOption = -1;
	private String[] optionLabels = {"开始", "停止"}/*strings of options*/;
	private byte animTick;
	/**
	 * A permutation of 0..7, the same count as itemNames.
	 */
	byte[] shuffleOrder = {2, 1, 7, 0, 5, 4, 6, 3};
	String[] itemNames = {"魂+30", "防御+2", "大瓶魔法药水+3", "金币+30", "等级+1", "攻击力+4", "大瓶生命药水+3", "技能攻击力+2"};
	/**
	 * Eight x/y pairs, one per background strip: strip i reads entries 2i and 2i+1, so strip 0
	 * gets 43,168.
	 */
	private int[] tileOffsets = {43, 168, 125, 209, 152, 174, 159, 127, 75, 85, 40, 120, 117, 86, 75, 207};
	byte[] bitMasks = {8, 4, 2, 1};
	/**
	 * First value of the last part drawn, kept only for the error log.
	 */
	private int imageIndex;
	private int spareInt = 0;
	/**
	 * 28 rows of four shorts, addressed 1-based by the second value of each frameSequences part,
	 * so values 1..28 are valid.
	 */
	private short[][] spriteRects = {
		{0, 0, 30, 30}, {30, 0, 46, 30}, {76, 0, 21, 30}, {97, 0, 21, 30}, {118, 0, 13, 21}, {131, 0, 42, 42}, 
		{173, 0, 14, 30}, {187, 0, 13, 30}, {0, 30, 30, 69}, {30, 30, 101, 71}, {173, 30, 4, 25}, {186, 30, 6, 34}, 
		{192, 30, 4, 21}, {177, 36, 9, 19}, {131, 42, 21, 13}, {163, 42, 6, 4}, {169, 42, 4, 6}, {152, 51, 20, 4}, 
		{131, 55, 30, 43}, {161, 55, 25, 37}, {164, 92, 22, 11}, {131, 98, 9, 3}, {0, 99, 30, 21}, {30, 101, 59, 25}, 
		{89, 101, 42, 25}, {131, 101, 33, 25}, {164, 103, 6, 11}, {170, 103, 14, 14}};
	/**
	 * Seventeen rows: rows 0-15 are animation frames chosen through frameTable, and row 16 is the
	 * figure drawAll draws every time; values past the last full group of four are skipped by the
	 * loops' length / 4.
	 */
	private short[][] frameSequences = {{1, 1, -30, -30, 1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 25, 26, -14, 1, 22, 26, 11, 1, 16, -2, -21, 1, 17, 17, -3, -1, 16, -3, 16, 1, -17, -20, -4}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, -1, -7, -19, -10, 1, 7, 4, -20, 1, 2, 16, -3}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, 1, 26, 8, 9, 1, 21, 20, 34, 1, 27, 42, 37, 1, 12, 11, -17, -1, -12, -17, -18}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 20, -2, 18, 1, 14, 23, 42, 1, 1, -30, -30, 1, 11, 23, 17, -1, -8, -19, -19, 1, 8, 6, -11}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, 1, 19, -15, 25, 1, 16, -3, -21, 1, 17, 17, -3, -1, 16, -3, 16, 1, -17, -20, -4}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, 1, -20, -23, 18, 1, -14, -32, 42, 1, -11, -27, 17, -1, 8, 5, -19, 1, -8, -19, -10}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, 1, -26, -41, 9, 1, -21, -42, 34, 1, -27, -48, 37, 1, 12, 11, -17, -1, -12, -17, -18}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, 1, -7, -18, -20, -1, 7, 5, -11, 1, -2, -62, -3}, 
		{1, 1, -30, -30, 1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, -25, -68, -14, 1, -22, -35, 11, 1, 16, -2, -21, 1, 17, 17, -3, -1, 16, -3, 16, 1, -17, -20, -4}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, -1, -7, -19, -10, 1, 7, 4, -20, -1, -2, -62, -27}, 
		{1, 28, -42, -42, 1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, -1, -26, -41, -34, -1, -21, -42, -45, -1, -27, -48, -48, 1, 12, 11, -17, -1, -12, -17, -18}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, -1, -20, -23, -55, -1, -14, -32, -61, -1, -11, -27, -42, 1, 8, 6, -11, -1, -8, -19, -19}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, -1, 19, -15, -68, 1, 16, -2, -21, 1, 17, 17, -3, -1, 16, -3, 16, 1, -17, -20, -4}, 
		{1, -1, 0, -30, -1, -1, 0, 0, 1, 1, -30, -30, -1, 20, -2, -55, -1, 14, 23, -61, -1, 11, 23, -42, -1, 1, -30, 0, 1, -8, -19, -10, -1, 8, 5, -20}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, -1, 26, 8, -34, -1, 21, 20, -45, -1, 27, 42, -48, 1, 12, 11, -17, -1, -12, -17, -18}, 
		{1, -1, 0, -30, -1, -1, 0, 0, -1, 1, -30, 0, 1, 1, -30, -30, 1, -7, -18, -19, -1, 7, 4, -10, -1, 2, 16, -27}, 
		{1, 10, -101, -71, 1, -10, 0, -71, -1, 10, -101, 0, -1, -10, 0, 0, 1, 3, -42, -101, 1, 4, -21, -101, 1, 23, -72, -92, 1, -4, 0, 
			-101, 1, -3, 21, -101, 1, -23, 42, -92, -1, 4, -21, 71, -1, 3, -42, 71, -1, 23, -72, 71, -1, -4, 0, 71, -1, -3, 21, 71, -1, -23, 
			42, 71, 1, 5, 98, -21, -1, 5, 98, -1, 1, -5, -111, -21, -1, -5, -111, -1, 1, 15, -21, 98, 1, -15, -1, 98, -1, -15, 0, -110, -1, 
			15, -20, -110, 1, 9, -89, -69, 1, 24, -59, -89, 1, -24, 0, -89, 1, -9, 59, -69, -1, 9, -89, 0, -1, 24, -59, 64, -1, -24, 0, 64, 
			-1, -9, 59, 0, 1, 6, 0, -42, -1, 6, 0, 0, 1, -6, -42, -42, -1, -6, -42, 0, 1, 13, -2, -63, 1, 13, -2, -84, 1, 13, -2, -85, 1, 28, 
			-42, -42, 1, 28, -54, -54, 1, 28, -63, -63, 1, 18, -85, -2, 1, 18, -62, -2, 1, 18, -80, -2, 1, -28, 28, -42, 1, -28, 38, -52, 1, 
			-28, 49, -63, 1, 18, 42, -1, 1, 18, 60, -1, 1, 18, 65, -1, 1, 13, -3, 42, 1, 13, -3, 59, 1, 13, -3, 64, 1, -28, -42, 28, 1, -28, 
			-63, 49, 1, -28, -54, 40, 1, 28, 49, 49, 1, 28, 37, 37, 1, 28, 28, 28}};
	/**
	 * One row of 63 entries: rows 0-14 each appear four times in order and row 15 three times, so
	 * a frame holds for four counter steps; frameCounter 9 gives row 2.
	 */
	private byte[][] frameTable = {{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 
		6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 
		11, 11, 11, 11, 12, 12, 12, 12, 13, 13, 13, 13, 14, 14, 14, 14, 15, 15, 15}};


	/**
	 * Keeps the game for its images, its player and its text drawing.
	 */
	public MainScreen(Game instance/** game */) {
		game= instance;
	}

	/**
	 * Drawing order sets layering, because each later Painter call paints over what came before:
	 * fixed figure, background, animated sprites, HUD.
	 */
	final void drawAll(Graphics g) {
		Painter.resetClip(g);
		// These must be set before drawSprites runs, since it reads baseX/baseY without setting
		// them.
		baseX = 120;
		baseY = 160;
		int debugStep = 0;
		try {
			debugStep = 1;
			nextFrame();

			debugStep = 4;
			short data[] = frameSequences[16];
			debugStep = 6;
			//draw frame
			for(int i = 0; i < data.length / 4; i++)
			{
				// Four shorts per part, so part 2 starts at index 8.
				int partBase = i << 2;
				debugStep = 7;
				// Each entry is four shorts: a signed value whose sign picks the vertical flip, a
				// 1-based spriteRects index whose sign picks the mirror, then x and y offsets
				// from baseX/baseY. Zero in the index slot would give index -1 and throw.
				short[] rect = spriteRects[Math.abs(data[partBase + 1]) - 1];
				// Worked case: the entry {1, 1, -30, -30} uses spriteRects[0] with flip 0 and is
				// drawn at (90, 130).
				byte flip = flipFlags(data[partBase], data[partBase + 1]);
				debugStep = 8;
				// Stored only so the catch block can report which part failed.
				imageIndex = data[partBase];
				debugStep = 9;
				Image image= game.smallGameImages[1];
				drawX = baseX + data[partBase + 2] ;
				drawY = baseY + data[partBase + 3] ;
				Painter.drawFrame(g, rect, drawX, drawY, flip, image);
			}

		}
		catch(Exception exception)
		{
			// Any drawing exception is only logged with the last debugStep reached, so the rest of
			// the screen still draws.
			System.out.println((new StringBuffer()).append("draw err").append("0").append("r ").append(exception).append(",frameIndex ").append(frameIndex).append(".testImageIndex ").append(imageIndex).append(",debug ").append(debugStep).toString());
		}

		//draw bg
		for(int i = 0; i < 8; i++)
		{
			// Strip i takes its slice of the first image, one eighth of the width starting at i
			// times that width at full height, together with the pair tileOffsets[2i],
			// tileOffsets[2i+1].
			Painter.drawRegionFrame(g, i * (this.game.smallGameImages[0].getWidth() / 8), 0, game.smallGameImages[0].getWidth() / 8, game.smallGameImages[0].getHeight(), tileOffsets[i << 1], tileOffsets[(i << 1) + 1], 0, game.smallGameImages[0]);
		}
		//draw all sprites
		drawSprites(g);

		//draw HUD
		{
			Painter.resetClip(g);
			g.setColor(0);

			// Black panel, 174 by 60 at (32,252), spanning both button rows at y 252 and 282, each
			// 30 high.
			g.fillRect(32, 252, 174, 60);
			// Four button draws in a 2 by 2 grid at x 32/120 and y 252/282, each passing a
			// different value 0 to 3 in the same argument slot.
			Painter.drawRegionFrame(g, 0, 0, 89, 30, 32, 252, 0, game.buttonImages[1]);
			Painter.drawRegionFrame(g, 0, 0, 89, 30, 120, 252, 1, game.buttonImages[1]);
			Painter.drawRegionFrame(g, 0, 0, 89, 30, 32, 282, 2, game.buttonImages[1]);
			Painter.drawRegionFrame(g, 0, 0, 89, 30, 120, 282, 3, game.buttonImages[1]);

			Painter.resetClip(g);
			// The default -1 falls into the else branch and shows optionLabels[0].
			if(selectedOption == 1)
			{
				Game.drawText(g, (new StringBuffer()).append("按      键").append(optionLabels[1]).toString(), 120, 259, Graphics.HCENTER | Graphics.TOP, 16757504, 4720640);
			} else
			{
				Game.drawText(g, (new StringBuffer()).append("按      键").append(optionLabels[0]).toString(), 120, 259, Graphics.HCENTER | Graphics.TOP, 16757504, 4720640);
			}
			Game.drawText(g, "当前游戏卷:       X", 120, 279, Graphics.HCENTER | Graphics.TOP, 16757504, 4720640);

			// two-frame animated icon, switching every three ticks
			animTick = animTick >= 5? 0: (byte)(animTick + 1);
			// animTick runs 0..5, and animTick / 3 gives 0 for 0-2 and 1 for 3-5, picking the left
			// or right half of the image.
			Painter.drawRegionFrame(g, animTick / 3 * (game.smallGameImages[2].getWidth() / 2), 0, game.smallGameImages[2].getWidth() / 2, game.smallGameImages[2].getHeight(), 98, 264, 0, game.smallGameImages[2]);

			Painter.drawRegionFrame(g, 61, 1, 21, 16, 146, 282, 0, game.menuImages[1]);
			// Shows the value of the player's property 16.
			Painter.drawNumber(g, game.digitImages[13], 185, 280, 16, 16, game.player.props[16].value, 20);
		}
	}

	/**
	 * Maps frameCounter to frameIndex through frameTable and only wraps the counter, so repeated
	 * calls with no change in between give the same row.
	 */
	private void nextFrame()
	{
		// The last valid index is 62, so 63 or more restarts the cycle at 0.
		if(frameCounter > (frameTable[0].length - 1))
		{
			frameCounter = 0;
		}
		frameIndex = frameTable[0][frameCounter];
	}
	
	/**
	 * Draws frameSequences[frameIndex] with the same part loop as drawAll, relying on the
	 * baseX/baseY that drawAll has just set; any exception is logged and ends only this layer.
	 */
	private void drawSprites(Graphics g)
	{
		int debugStep = 0;
		try {
			debugStep = 1;
			// drawAll already called nextFrame; because frameCounter did not change in between,
			// this call returns the same frameIndex.
			nextFrame();
			debugStep = 4;
			short data[] = frameSequences[frameIndex];
			debugStep = 6;
			//draw frame
			for(int part = 0; part < data.length / 4; part++)
			{
				int partBase = part << 2;
				debugStep = 7;
				short[] rect = spriteRects[Math.abs(data[partBase + 1]) - 1];
				byte flip = flipFlags(data[partBase], data[partBase + 1]);
				debugStep = 8;
				imageIndex = data[partBase];
				debugStep = 9;
				Image image= game.smallGameImages[1];
				drawX = baseX + data[partBase + 2] ;
				drawY = baseY + data[partBase + 3] ;
				Painter.drawFrame(g, rect, drawX, drawY, flip, image);
			}

		}
		catch(Exception exception)
		{
			System.out.println((new StringBuffer()).append("draw err").append("0").append("r ").append(exception).append(",frameIndex ").append(frameIndex).append(".testImageIndex ").append(imageIndex).append(",debug ").append(debugStep).toString());
		}
	}

	// 0: no flip, 1: second value negative, 2: first value negative, 3: both negative
	private static byte flipFlags(int flipSign, int rectIndex){
		if(flipSign >= 0 && rectIndex >= 0)
		{
			return 0;
		}
		if(flipSign >= 0 && rectIndex < 0)
		{
			return 1;
		}
		if(flipSign < 0 && rectIndex >= 0)
		{
			return 2;
		}
		// Reached only when both arguments are negative.
		return 3;
	}


}
