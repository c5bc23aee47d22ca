/*
 * Runs two upgrade screens, one for a weapon and one for a piece of equipment, that share a single
 * static state, so both screens are always in the same mode. While the key for 16 is held, the key
 * handlers move coins step by step from player stat 6 into a per-screen spent total. `updateArm`
 * and `updateEquipLevel` turn that total into a progress-bar width and, once the bar is full,
 * raise the level and switch to the level-up banner. `paint` and `drawState` render the screens
 * from that state. The constructor must run before any static method because it is the only place
 * that assigns `game` and `painter`.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class EquipUpgrade {
	private static Game game;
	private static Painter painter;
	static int tier;
	/**
	 * Coins credited toward the next weapon level; this class reads and writes index 0 only.
	 */
	static int[] coins = new int[4];
	/**
	 * Coins credited toward the next equipment level, also index 0 only.
	 */
	static int[] spent = new int[4];
	static int[] slots = new int[4];
	/**
	 * Index 0 marks the weapon as maxed and index 3 the equipment; either is set only from state 1
	 * at level 5.
	 */
	static boolean[] pendingFlags = new boolean[4];
	static boolean[] shown = new boolean[4];
	static int tick;
	/**
	 * Shared mode for both screens: 0 while filling the bar, 1 showing the level-up banner, 2
	 * showing the plain message banner.
	 */
	private static byte state;
	/**
	 * Sixteen 80x17 strips stacked vertically, so strip i starts at y = 17 * i; strip 5 is the
	 * equipment title and strip 6 the weapon title.
	 */
	public static int[][] regions =
	{
     {0, 0, 80, 17}, {0, 17, 80, 17}, {0, 34, 80, 17}, {0, 51, 80, 17},
     {0, 68, 80, 17}, {0, 85, 80, 17}, {0, 102, 80, 17}, {0, 119, 80, 17},
     {0, 136, 80, 17}, {0, 153, 80, 17}, {0, 170, 80, 17}, {0, 187, 80, 17},
     {0, 204, 80, 17}, {0, 221, 80, 17}, {0, 238, 80, 17},
     {0, 255, 80, 17}
	};
	/**
	 * Filled width of the weapon bar in pixels, 0 to barMax.
	 */
	private static int armProgress;
	private static int equipProgress;
	/**
	 * Coins moved per credited key poll, the cost divided by 50, so a full bar takes about 50
	 * polls.
	 */
	private static int armStep;
	private static int equipStep;
	private static int armCost;
	private static int equipCost;
	/**
	 * Matches the bar's pixel width: the cover rectangle spans x 61 to 179.
	 */
	private static short barMax = 118;
	static byte[] spareBytes = { 2, 0, 0, 0, 0, 0, 0, 0 };
	public byte[][] groups;
	static boolean paused = false;
	static int count;
	int[][] iconRects;
	static int bonus;

	/**
	 * Draws the equipment screen; only the extra banner depends on state.
	 */
	public void paint(Graphics g)
	{
		Painter.clear(g);
		switch (state)
		{
		case 0:
			drawBackground(g);
			drawEquip(g);
			break;

		case 1:
			drawBackground(g);
			drawEquip(g);
			drawNamedBanner(g, "装备", Player2.bonusReady[0]);
			break;

		case 2:
			drawBackground(g);
			drawEquip(g);
			drawBanner(g);
			break;
		}
	}

	/**
	 * Weapon-screen counterpart of paint; debug records the last stage reached so the printed
	 * message shows where an exception happened.
	 */
	public void drawState(Graphics g)
	{
		int debug = 0;
		try
		{
			Painter.clear(g);
			switch (state)
			{
			case 0:
				debug = 1;
				drawBackground(g);
				drawArm(g);
				break;

			case 1:
				debug = 2;
				drawBackground(g);
				drawArm(g);
				drawNamedBanner(g, Game.weaponNames[0], Player2.comboReady[0]);
				break;

			case 2:
				debug = 3;
				drawBackground(g);
				drawArm(g);
				debug = 4;
				drawBanner(g);
				break;
			}
		}
		catch (Exception e)
		{
			System.out.println((new StringBuffer())
					.append("ex ")
					.append(e)
					.append(".Upgrade_State ")
					.append(state)
					.append(", debug  ")
					.append(debug)
					.toString());
		}
	}

	/**
	 * Shared backdrop for both screens; any exception is printed and swallowed, so drawing
	 * continues with the screen-specific part.
	 */
	static void drawBackground(Graphics g)
	{
		try
		{
			g.setClip(0, 0, 240, 320);
			g.setColor(0x6b7d73);
			g.fillRect(30, 36, 180, 249);
			game.drawBackdrop(g);
			game.drawTitle(g, 2);
		}
		catch (Exception e)
		{
			System.out.println((new StringBuffer())
							.append("drawLevelInterFace========e==")
							.append(e)
							.toString());
		}
		return;
	}

	private void drawEquip(Graphics g)
	{
		// When skipped, only the background from the caller remains on screen.
		if (Game.shouldSkipDraw())
		{
			return;
		}
		try
		{
			g.setClip(0, 0, 240, 320);
			// The frame image ends at x 120, and the same image is drawn again starting at 120
			// with argument 1 to form the right half.
			g.drawImage(game.taskImages[5], 120 - game.taskImages[5].getWidth(), 20, Graphics.TOP | Graphics.LEFT);
			Painter.drawRegionFrame(g,
					0,
					0,
					game.taskImages[5].getWidth(),
					game.taskImages[5].getHeight(),
					120,
					20,
					1,
					game.taskImages[5]);
			Painter.drawRegionFrame(g, regions[5][0], regions[5][1], regions[5][2], regions[5][3], 82, 25, 0, game.upgradeImages[0]);
			g.setClip(0, 0, 240, 320);
			g.drawImage(game.upgradeImages[1], 120, 216, Graphics.TOP | Graphics.HCENTER);
			Painter.drawRegionFrame(g, 0, 40, game.upgradeImages[2].getWidth(), 64, 30, 220, 0, game.upgradeImages[2]);
			// Row 0 of iconRects is the 170x27 bar frame; rows 2 and 3 are drawn at the same spot,
			// with row 3 on top when showCenterIcon is set.
			Painter.drawRegionFrame(g, iconRects[0][0], iconRects[0][1], iconRects[0][2], iconRects[0][3], 35, 180, 0, game.upgradeImages[3]);
			if (game.showSideIcons)
			{
				Painter.drawRegionFrame(g, iconRects[1][0], iconRects[1][1], iconRects[1][2], iconRects[1][3], 37, 185, 0, game.upgradeImages[3]);
				Painter.drawRegionFrame(g, iconRects[1][0], iconRects[1][1], iconRects[1][2], iconRects[1][3], 183, 185, 0, game.upgradeImages[3]);
			}
			g.setClip(0, 0, 240, 320);
			Painter.drawRegionFrame(g, iconRects[2][0], iconRects[2][1], iconRects[2][2], iconRects[2][3], 112, 202, 0, game.upgradeImages[3]);
			if (game.showCenterIcon)
			{
				Painter.drawRegionFrame(g, iconRects[3][0], iconRects[3][1], iconRects[3][2], iconRects[3][3], 112, 202, 0, game.upgradeImages[3]);
			}
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			// covers the unfilled part of the progress bar
			g.fillRect(61 + equipProgress, 191, 118 - equipProgress, 8);
			g.setClip(0, 0, 240, 320);
			Game.drawText(g, (new StringBuffer())
							.append("钱:  ")
							.append(spent[0])
							.append(" / ")
							.append(equipCost)
							.toString()
							, 40
							, 220
							, Graphics.TOP | Graphics.LEFT
							, 0xf0b010
							, 0);
			Game.drawText(g, (new StringBuffer())
							.append("钱:  ")
							.append(game.player.props[6].value)
							.toString()
							, 146
							, 220
							, Graphics.TOP | Graphics.LEFT
							, 0xf0b010
							, 0);
			StringBuffer title =  (new StringBuffer())
					 .append("雪")
					 .append("衫甲");
			Game.drawText(g, (new StringBuffer())
							.append(title)
							.append(" : 等级 : ")
							.append(Player2.bonusReady[0])
							.toString()
							, 120
							, 240
							, Graphics.TOP | Graphics.HCENTER
							, 0xffffff
							, 0);
			// Levels 0 and 1 always show 0 percent.
			if (Player2.bonusReady[0] <= 1)
			{
				Game.drawText(g, (new StringBuffer())
						   .append("增加防御力 : ")
						   .append(0)
						   .append("%")
						   .toString()
						   , 120
						   , 260
						   , Graphics.TOP | Graphics.HCENTER
						   , 0xffffff
						   , 0);
			}
			else
			{
				// For example, level 3 with idleFrames[0] at 45 gives 9 * 100 / 45 = 20 percent.
				int boost = Player2.bonusReady[0] * 3;
				Game.drawText(g, (new StringBuffer())
								.append("增加防御力 : ")
								.append((boost * 100) / Player2.idleFrames[0])
								.append("%")
								.toString()
								, 120
								, 260
								, Graphics.TOP | Graphics.HCENTER
								, 0xffffff
								, 0);
			}
			g.setClip(0, 0, 240, 320);
			// The same image is placed in the four quadrants around x 120 and y 72, each with a
			// different argument from 0 to 3.
			Painter.drawRegionFrame(g, 0, 0, game.upgradeImages[5].getWidth(), game.upgradeImages[5].getHeight(), 120 - game.upgradeImages[5].getWidth(), 72, 0, game.upgradeImages[5]);
			Painter.drawRegionFrame(g,
					0,
					0,
					game.upgradeImages[5].getWidth(),
					game.upgradeImages[5].getHeight(),
					120,
					72,
					1,
					game.upgradeImages[5]);
			Painter.drawRegionFrame(g,
					0,
					0,
					game.upgradeImages[5].getWidth(),
					game.upgradeImages[5].getHeight(),
					120 - game.upgradeImages[5].getWidth(),
					72 + game.upgradeImages[5].getHeight(),
					2,
					game.upgradeImages[5]);
			Painter.drawRegionFrame(g,
					0,
					0,
					game.upgradeImages[5].getWidth(),
					game.upgradeImages[5].getHeight(),
					120,
					72 + game.upgradeImages[5].getHeight(),
					3,
					game.upgradeImages[5]);
			// Both branches give source x 0 at level 1; level 3 reads x 180. Row y 90 holds
			// equipment icons, while drawArm reads row 0.
			if (Player2.bonusReady[0] == 1)
			{
				Painter.drawRegionFrame(g, 0, 90, 90, 90, 75, 76, 0, game.upgradeImages[4]);
			}
			else
			{
				Painter.drawRegionFrame(g, (Player2.bonusReady[0] - 1) * 90, 90, 90, 90, 75, 76, 0, game.upgradeImages[4]);
			}
			// Frame drawn two pixels outside the 90x90 icon placed at 75,76.
			game.drawFrame(g, 73, 74, 95, 95, 10);
		}
		catch (Exception e)
		{
			System.out.println((new StringBuffer())
							.append("drawEquip------------------------e")
							.append(e)
							.toString());
		}
		return;
	}

	private void drawArm(Graphics g)
	{
		try
		{
			g.setClip(0, 0, 240, 320);
			g.drawImage(game.taskImages[5], 120 - game.taskImages[5].getWidth(), 20, Graphics.TOP | Graphics.LEFT);
			Painter.drawRegionFrame(g,
					0,
					0,
					game.taskImages[5].getWidth(),
					game.taskImages[5].getHeight(),
					120,
					20,
					1,
					game.taskImages[5]);
			Painter.drawRegionFrame(g, regions[6][0], regions[6][1], regions[6][2], regions[6][3], 82, 25, 0, game.upgradeImages[0]);
			g.setClip(0, 0, 240, 320);
			g.drawImage(game.upgradeImages[1], 120, 216, Graphics.TOP | Graphics.HCENTER);
			Painter.drawRegionFrame(g, 0, 40, game.upgradeImages[2].getWidth(), 64, 30, 220, 0, game.upgradeImages[2]);
			Painter.drawRegionFrame(g, iconRects[0][0], iconRects[0][1], iconRects[0][2], iconRects[0][3], 35, 180, 0, game.upgradeImages[3]);
			if (game.showSideIcons)
			{
				Painter.drawRegionFrame(g, iconRects[1][0], iconRects[1][1], iconRects[1][2], iconRects[1][3], 37, 185, 0, game.upgradeImages[3]);
				Painter.drawRegionFrame(g, iconRects[1][0], iconRects[1][1], iconRects[1][2], iconRects[1][3], 183, 185, 0, game.upgradeImages[3]);
			}
			g.setClip(0, 0, 240, 320);
			Painter.drawRegionFrame(g, iconRects[2][0], iconRects[2][1], iconRects[2][2], iconRects[2][3], 112, 202, 0, game.upgradeImages[3]);
			if (game.showCenterIcon)
			{
				Painter.drawRegionFrame(g, iconRects[3][0], iconRects[3][1], iconRects[3][2], iconRects[3][3], 112, 202, 0, game.upgradeImages[3]);
			}
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			// covers the unfilled part of the progress bar
			g.fillRect(61 + armProgress, 191, 118 - armProgress, 8);
			g.setClip(0, 0, 240, 320);
			Game.drawText(g, (new StringBuffer())
							.append("钱:  ")
							.append(coins[0])
							.append(" / ")
							.append(armCost)
							.toString()
							, 40
							, 220
							, Graphics.TOP | Graphics.LEFT
							, 0xf0b010
							, 0);
			Game.drawText(g, (new StringBuffer())
							.append("钱:  ")
							.append(game.player.props[6].value)
							.toString()
							, 146
							, 220
							, Graphics.TOP | Graphics.LEFT
							, 0xf0b010
							, 0);
			StringBuffer title =  (new StringBuffer())
					 .append("青")
					 .append("锋剑");
			Game.drawText(g, (new StringBuffer())
						   .append(title)
						   .append(" : 等级 :")
						   .append(Player2.comboReady[0])
						   .toString()
						   , 120
						   , 240
						   , Graphics.TOP | Graphics.HCENTER
						   , 0xffffff
						   , 0);
			if (Player2.comboReady[0] <= 1)
			{
				Game.drawText(g, (new StringBuffer())
							   .append("增加攻击力 : ")
							   .append(0)
							   .append("%")
							   .toString()
							   , 120
							   , 260
							   , Graphics.TOP | Graphics.HCENTER
							   , 0xffffff
							   , 0);
			}
			else
			{
				// For example, level 2 with baseOffsets[0] at 50 gives 10 * 100 / 50 = 20 percent.
				int boost = Player2.comboReady[0] * 5;
				Game.drawText(g, (new StringBuffer())
								.append("增加攻击力 : ")
								.append((boost * 100) / Player2.baseOffsets[0])
								.append("%")
								.toString()
								, 120
								, 260
								, Graphics.TOP | Graphics.HCENTER
								, 0xffffff
								, 0);
			}
			g.setClip(0, 0, 240, 320);
			Painter.drawRegionFrame(g, 0, 0, game.upgradeImages[5].getWidth(), game.upgradeImages[5].getHeight(), 120 - game.upgradeImages[5].getWidth(), 72, 0, game.upgradeImages[5]);
			Painter.drawRegionFrame(g,
					0,
					0,
					game.upgradeImages[5].getWidth(),
					game.upgradeImages[5].getHeight(),
					120,
					72,
					1,
					game.upgradeImages[5]);
			Painter.drawRegionFrame(g,
					0,
					0,
					game.upgradeImages[5].getWidth(),
					game.upgradeImages[5].getHeight(),
					120 - game.upgradeImages[5].getWidth(),
					72 + game.upgradeImages[5].getHeight(),
					2,
					game.upgradeImages[5]);
			Painter.drawRegionFrame(g,
					0,
					0,
					game.upgradeImages[5].getWidth(),
					game.upgradeImages[5].getHeight(),
					120,
					72 + game.upgradeImages[5].getHeight(),
					3,
					game.upgradeImages[5]);
			// Same column choice as drawEquip, but from the weapon row at y 0.
			if (Player2.comboReady[0] == 1)
			{
				Painter.drawRegionFrame(g, 0, 0, 90, 90, 75, 76, 0, game.upgradeImages[4]);
			}
			else
			{
				Painter.drawRegionFrame(g, (Player2.comboReady[0] - 1) * 90, 0, 90, 90, 75, 76, 0, game.upgradeImages[4]);
			}
			game.drawFrame(g, 73, 74, 95, 95, 10);
		}
		catch (Exception e)
		{
			System.out.println((new StringBuffer())
							.append("drawArm----------------------e")
							.append(e)
							.toString());
		}
		return;
	}

	private static void drawBanner(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		// Two 96x24 halves meet at x 120; with screenHeight 320 they sit at y 181 and the text at
		// y 184.
		Painter.drawRegionFrame(g, 0, 0, 96, 24, 24, game.screenHeight / 2 + 36 - 15, 0, game.upgradeImages[6]);
		Painter.drawRegionFrame(g, 0, 0, 96, 24, 120, game.screenHeight / 2 + 36 - 15, 1, game.upgradeImages[6]);
		g.setClip(0, 0, 240, 320);
		g.setColor(0xffffff);
		Game.drawText(g, (new StringBuffer())
						.append("")
						.append(Game.messages[0])
						.toString()
						, game.screenWidth / 2
						, (game.screenHeight / 2) - 12 + 36
						, Graphics.TOP | Graphics.HCENTER
						, 0xf3d50a
						, 0);
		return;
	}

	private static void drawNamedBanner(Graphics g, String name, byte level)
	{
		g.setClip(0, 0, 240, 320);
		Painter.drawRegionFrame(g, 0, 0, 96, 24, 24, game.screenHeight / 2 + 36 - 15, 0, game.upgradeImages[6]);
		Painter.drawRegionFrame(g, 0, 0, 96, 24, 120, game.screenHeight / 2 + 36 - 15, 1, game.upgradeImages[6]);
		g.setClip(0, 0, 240, 320);
		g.setColor(0xffffff);
		// The text is the given name, message 1, the level, then message 2.
		Game.drawText(g, (new StringBuffer())
						.append("")
						.append(name)
						.append(Game.messages[1])
						.append(level)
						.append(Game.messages[2])
						.toString()
						, game.screenWidth / 2
						, (game.screenHeight / 2) - 12 + 36
						, Graphics.TOP | Graphics.HCENTER
						, 0xf3d50a
						, 0);
		return;
	}

	/**
	 * Shows stat 7 between messages 7 and 2 over a panel at 35,55.
	 */
	public static void drawCoinCount(Graphics g)
	{
		Painter.clear(g);
		game.drawPanelAt(g, 35, 55);
		g.setColor(0xffffff);
		Game.drawText(g, (new StringBuffer())
						.append("")
						.append(Game.messages[7])
						.append(game.player.props[7].value)
						.append(Game.messages[2])
						.toString()
						, game.screenWidth / 2
						, (game.screenHeight / 2) - 65
						, Graphics.TOP | Graphics.HCENTER
						, 0xf3d50a
						, 0);
	}

	// key 16 confirms, key 8192 leaves the screen
	public static void handleEquipKey(int keyCode)
	{
		switch (state)
		{
		case 0:
			// The transfer runs on every call while the key is held, whatever keyCode is.
			// addClamped stops the balance at 0, so a balance smaller than equipStep drops to 0
			// while spent still gains the whole step.
			if (Game.isKeyDown(16) && game.player.props[6].value > 0 && Player2.bonusReady[0] < 5)
			{
				spent[0] += equipStep;
				game.player.props[6].addClamped(-equipStep);
			}
			switch (keyCode)
			{
			case 16:
				// After the equipment is maxed, a confirm press in the filling state shows the
				// plain banner instead of doing nothing.
				if (pendingFlags[3])
				{
					state = 2;
				}
				return;

			case 8192:
				game.switchScreen((byte) 0);
				break;
			}
			break;

		case 1:
			switch (keyCode)
			{
			case 16:
				// Below level 5, the next level starts with an empty bar. At level 5 the screen is
				// marked maxed and moves to the plain banner.
				if (Player2.bonusReady[0] < 5)
				{
					spent[0] = 0;
					equipProgress = 0;
					state = 0;
				}
				else
				{
					pendingFlags[3] = true;
					state = 2;
				}
				return;

			case 8192:
				game.switchScreen((byte) 0);
				break;
			}
			break;

		case 2:
			switch (keyCode)
			{
			// Either key dismisses a plain banner back to the filling state.
			case 16:
			case 8192:
				state = 0;
				break;
			}
			break;
		}
		return;
	}

	// key 16 confirms, key 8192 leaves the screen
	public static void handleArmKey(int keyCode)
	{
		switch (state)
		{
		case 0:
			// Same transfer as the equipment screen, crediting coins[0] with armStep.
			if (Game.isKeyDown(16) && game.player.props[6].value > 0 && Player2.comboReady[0] < 5)
			{
				coins[0] += armStep;
				game.player.props[6].addClamped(-armStep);
			}
			switch (keyCode)
			{
			case 16:
				if (pendingFlags[0])
				{
					state = 2;
					return;
				}
				else
				{
					return;
				}

			case 8192:
				game.switchScreen((byte) 0);
				return;
			}
			break;

		case 1:
			switch (keyCode)
			{
			case 16:
				// Mirrors the equipment handler, using flag 0 for the weapon.
				if (Player2.comboReady[0] < 5)
				{
					coins[0] = 0;
					armProgress = 0;
					state = 0;
				}
				else
				{
					pendingFlags[0] = true;
					state = 2;
				}
				return;

			case 8192:
				game.switchScreen((byte) 0);
				break;
			}
			break;

		case 2:
			switch (keyCode)
			{
			case 16:
			case 8192:
				state = 0;
				break;
			}
			break;
		}
		return;
	}

	public static void updateArm()
	{
		// Runs only while filling, so the level-up below happens once, and updates wait until a
		// key handler returns state to 0.
		if (state == 0)
		{
			// For example, level 2 with cooldown 500 gives cost 1000 and step 20; a cost below 50
			// gives a step of 0.
			armCost = Player2.comboReady[0] * Player2.skillCooldowns[0];
			armStep = armCost / 50;
			// At the top level the bar is forced full, so the branch below only pins the level to
			// 5.
			if (Player2.comboReady[0] >= 5)
			{
				coins[0] = armCost;
			}
			// Bar fill is 0..barMax pixels scaled by coins spent over cost; e.g. cost 1000, coins
			// 250 gives 118*250/1000 = 29. A zero armCost (level or cooldown 0) leaves the bar empty.
			armProgress = armCost == 0 ? 0 : (barMax * coins[0]) / armCost;
			if (armProgress >= barMax)
			{
				if (Player2.comboReady[0] >= 5)
				{
					Player2.comboReady[0] = 5;
					return;
				}
				else
				{
					// Switching to state 1 stops further updates and shows the level-up banner
					// until the player confirms.
					state = 1;
					game.upgradeActive = false;
					Player2.comboReady[0]++;
					// For example, going from level 2 to 3 adds 3 * 5 = 15.
					Player2.baseOffsets[0] += Player2.comboReady[0] * 5;
					return;
				}
			}
		}
	}

	public static void updateEquipLevel()
	{
		int debug = 0;
		try
		{
			if (state == 0)
			{
				debug = 1;
				// Same scheme as updateArm, with the cost per level taken from rangeLimits[0];
				// debug marks progress for the printed exception.
				equipCost = Player2.bonusReady[0] * Player2.rangeLimits[0];
				debug = 2;
				equipStep = equipCost / 50;
				debug = 3;
				if (Player2.bonusReady[0] >= 5)
				{
					debug = 4;
					spent[0] = equipCost;
					debug = 5;
				}
				debug = 6;
				equipProgress = (barMax * spent[0]) / equipCost;
				debug = 7;
				if (equipProgress >= barMax)
				{
					debug = 8;
					if (Player2.bonusReady[0] >= 5)
					{
						debug = 9;
						Player2.bonusReady[0] = 5;
						debug = 10;
						return;
					}
					debug = 12;
					state = 1;
					game.upgradeActive = false;
					Player2.bonusReady[0]++;
					debug = 13;
					// For example, reaching level 3 sets tickCounter to 4, raises idleFrames[0] by
					// 6 and adds 4 to stat 4.
					Player2.tickCounter = (short) (2 * (Player2.bonusReady[0] - 1));
					debug = 14;
					Player2.idleFrames[0] += 3 * (Player2.bonusReady[0] - 1);
					debug = 15;
					game.player.props[4].value += Player2.tickCounter;
				}
			}
		}
		catch (Exception e)
		{
			System.out.println((new StringBuffer())
							.append("updateEquipLevel===========e=")
							.append(e)
							.append("debug===")
							.append(debug)
							.toString());
		}
		return;
	}

	/**
	 * Returns the screen to the filling state and clears the menu index, tick and painter indices.
	 */
	static void reset()
	{
		game.menuIndex = 0;
		tick = 0;
		Painter.resetIndices();
		state = 0;
	}

	static void completeUpgrade()
	{
		// Raises stat 7 by 1, then spawns a projectile at the player's position before the other
		// counters change.
		game.player.changeProperty(7, 1);
		Projectile.spawnProjectile(game.player.posX, game.player.posY, 1, 12, 7, 0, 0, 6);
		Player2.spawnMode += 2;
		// Once deadline reaches 120 it is pinned there; below that, bonus grows by 5 instead.
		if (Player2.deadline >= 120)
		{
			Player2.deadline = 120;
		}
		else
		{
			bonus += 5;
		}
		// Subtracts the score threshold for the level just reached; stat 7 must be at least 1
		// here, which the changeProperty above provides.
		game.player.props[5].value = (short) (game.player.props[5].value - Player2.scoreThresholds[game.player.props[7].value - 1]);
		// Raises limit 0 by 20, then refills stat 0 to the new limit.
		game.player.raiseLimit(0, 20);
		game.player.setProperty(0, game.player.getPrimaryLimit(0));
		count = 0;
		paused = false;
	}

	public EquipUpgrade()
	{
		// Thirteen groups: the first and fourth hold a single value, and each other group holds
		// four consecutive values.
		groups = new byte[][]
		{
		 {
		  0
		 },
		 {
		  3, 4, 5, 6
		 },
		 {
		  7, 8, 9, 10
		 },
		 {
		  11
		 }, {
		 12, 13, 14, 15
		},
	 {
	  16, 17, 18, 19
	 },
	 {
	  20, 21, 22, 23
	 },
	 {
	  24, 25, 26, 27
	 },
	 {
	  28, 29, 30, 31
	 },
	 {
	  32, 33, 34, 35
	 },
	 {
	  36, 37, 38, 39
	 },
	 {
	  40, 41, 42, 43
	 }, {
	 44, 45, 46, 47
	}
		};
		byte[][] icon =
		{
		 {
		  0, 0, 10, 10
		 }, {
		 10, 0, 7, 10
		}, {
	 17, 0, 10, 7
	}, {
	 27, 0, 5, 5
	}, {
	 0, 10, 42, 68
	},  {
	 0, 78, 45, 15
	},  {
	 0, 93, 20, 15
	},  {
	 20, 93, 20, 15
	},  {
			27, 5, 5, 5
		}, };
		int[] frameSequence =
		{
		 0, 1, 2, 1
		};
		byte[][] equip =
		{
		 {
		  0, 0, 4, 59
		 }, {
		 4, 0, 65, 10
		}, {
	 5, 10, 32, 8
	},  {
	 37, 10, 32, 8
	},  {
	 4, 18, 68, 6
	},  {
	 13, 24, 11, 11
	},  {
	 4, 24, 9, 9
	},  {
	 24, 24, 7, 7
	},  {
			31, 24, 5, 7
		}, {
		36, 24, 5, 7
	}, {
	41, 24, 7, 5
}, {
 41, 29, 7, 5
}, {
48, 24, 7, 19
}, {
4, 35, 35, 3
},  {
4, 43, 68, 3
},  {
4, 51, 39, 1
},  {
 46, 47, 12, 12
},  {
 72, 0, 3, 59
},  {
 55, 24, 17, 16
},

		};
		// Source rectangles in upgradeImages[3] used by both draw methods: bar frame, side icon
		// drawn at x 37 and 183, and two centre icons.
		iconRects =
		(new int[][]
		 {
		  {
		   20, 0, 170, 27
		  }, {
		  0, 5, 20, 20
		 }, {
		 190, 0, 20, 15
		},  {
	 210, 0, 20, 15
	}
		 });
		int frameDelays[] =
		{
		 4, 2, 6, 4
		};
		int[][] badgeRects =
		{
		 {
		  0, 0, 13, 12
		 }, {
		 13, 0, 13, 12
		}, {
		 26, 0, 14, 14
		}, {
		 40, 0, 20, 20
		}
		};
		// These static references are assigned only here, so the static handlers and draw methods
		// fail until an instance has been built.
		game = Game.getInstance();
		painter = Painter.getInstance();
	}
}
