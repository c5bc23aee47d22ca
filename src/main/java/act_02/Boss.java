/*
 * Runs one scripted enemy actor whose behaviour is picked by kind: kind 1 walks through person
 * scripts and times its attacks with animation counters, and kind 2 walks through block-layer
 * sequences and grabs or hits the player. Each update() advances the frame list, fires
 * state-specific bullets and projectiles, turns player bullets, effects and hazard sprites into
 * takeDamage(), applies gravity and tile collision to a tentative position (prevX/prevY) that is
 * committed only in gameState 9, and then calls think() to choose what happens next.
 * nextScriptStep() reads the next script entry and sets wait limits, facing, a dialog or a new
 * state through setState(), which sets velocities and the frame list; shouldAct() returns true
 * once the current entry is finished. takeDamage() records floating numbers that draw() paints,
 * and at zero health it moves the actor to state 14. The static fields paused, stateOneTicks,
 * attackCounter, windUpEnd, chosenAttack and spawnCount are shared by every instance.
 */
package act_02;

import app.scene.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy actor with two behaviours, selected by kind. Kind 1 follows the person scripts in
 * ResourceLoader.personScripts. Kind 2 follows the block-layer scripts, or its own script, ownScript,
 * when pendingAction is 3. The stats array carries per-instance scratch values. Slot 17 is the row
 * into enemyStats, 16 is the table index, 22 is the row into attackRects and blockLayers, and 11
 * and 12 are the horizontal limits.
 */
public final class Boss extends Actor
{
	/**
	 * Other slots seen in the code: 0 and 1 are a target X/Y (1 starts as the home Y from
	 * loadStats), 2 and 3 save a sequence and step across a grab, 4 and 5 are script speeds, 6 is
	 * a script target, 7 is jump gravity, 8 is a landing mode, 9 is the last damage, 13 is the
	 * drop count, 15 is walk speed, 18 and 19 are a threshold and its counter, 20 is 1 when built
	 * by the constructor and 2 after spawnAt, 21 is a follow-up sequence, and 23 is a direction
	 * flag.
	 */
	public short[] stats = new short[24];
	/**
	 * Set when guard states 20/21 or 31/32 finish and when a grab sequence ends, and cleared when
	 * a grab starts. While it is set, think() watches the player's distance or overlap so that it
	 * can leave the current sequence.
	 */
	private boolean guarding = false;
	/**
	 * Set only when a kind-2 actor lands in state 39. shouldAct() holds script step 39 until this
	 * becomes true, and spawnAt() clears it.
	 */
	private boolean dead = false;
	/**
	 * Static, so one flag covers every instance; any instance's pauseTimer reaching zero clears
	 * it.
	 */
	private static boolean paused = false;
	/**
	 * Static tick count inside state 1, zeroed by setState(1) and read by the type-5 burst in
	 * update().
	 */
	private static int stateOneTicks;
	/**
	 * Index into stepOffsets for the type-7 five-shot combo.
	 */
	private byte comboIndex = 0;
	/**
	 * Raised after the sixth counted melee hit. draw() then shows the icon above the actor for 60
	 * draws, and update() lets key 56 answer it by putting the player into state 52.
	 */
	private boolean alertActive = false;
	/**
	 * Counts draw() calls while the alert icon shows; at 60 the alert ends.
	 */
	private int alertTimer;
	private short hitStop = 0;
	/**
	 * Static, so melee hits on any instance count toward the same alert. It is zeroed when the
	 * alert fires or when a kind-2 actor dies.
	 */
	private static int attackCounter = 0;
	/**
	 * Counts down once per update(); see the end of update().
	 */
	private byte pauseTimer;
	private byte idleTimer = -1;

	/**
	 * Set by script code 111 and polled by shouldAct(), which holds a kind-2 step 111 until it is
	 * true.
	 */
	boolean scriptReleased;
	Sprite defaultStage;
	/**
	 * Script that kind 2 reads only while pendingAction is 3; the constructor loads it from
	 * trackScripts.
	 */
	private short[][] ownScript = null;
	/**
	 * Installed by spawnAt(): enter state 36 (walk at stats[15]), then wait with animLimit 10. It
	 * is read only once sequence 3 is selected.
	 */
	private static final short[][] defaultScript = {
		{ 36 }, { 100, 10 }
	};
	private static final byte[] stepOffsets = {
		0, -30, -30, -30, -30
	};
	/**
	 * Rows picked by stats[22]: x offset, y offset, width and height from posX/posY. getHitBox()
	 * mirrors them when facing is 0, and a null row gives no box. For example, row 2 at posX 100
	 * gives x 115 facing 1 and 100 - 15 - 80 = 5 facing 0.
	 */
	private static final short[][] attackRects = {
		{ -40, -40, 80, 31 }, { -130, -43, 260, 60 }, { 15, -36, 80, 30 },
		null, { -130, -13, 260, 100 }, { 10, -50, 20, 31 },
		{ -40, -32, 70, 32 }, { 0, -30, 48, 31 }, { -10, -30, 50, 30 },
		{ 10, -40, 90, 31 }, { -15, -13, 30, 100 }
	};
	/**
	 * Rows picked by stats[17]. The columns feed loadStats(): props[3], props[4], picIndex,
	 * stats[18], attackType, stats[15] and stats[13], in that order.
	 */
	private static final short[][] enemyStats = {
		{ 22, 0, 1, 8, 3, 1, 5 }, { 22, 0, 2, 5, 4, 1, 3 },
		{ 26, 0, 3, 8, 5, 1, 3 }, { 26, 0, 4, 5, 6, 1, 5 },
		{ 26, 0, 5, 5, 7, 1, 5 }, { 20, 0, 6, -1, 8, -1, 10 },
		{ 35, 0, 7, -1, 9, -1, 10 }, { 35, 0, 8, -1, 10, -1, 10 },
		{ 55, 0, 9, -1, 11, -1, 10 }, { 55, 0, 9, -1, 11, -1, 10 },
		{ 26, 0, 5, -1, 7, 4, 5 }
	};
	private boolean decisionMade = false;
	/**
	 * Set when a kind-1 actor walks off to reposition in step 56 or after an attack state ends, so
	 * that step 56 does not restart the walk every frame.
	 */
	private boolean retreating = false;
	private static short windUpEnd = -1;
	/**
	 * Static result of the coin flip in step 50: 0 chose wind-up 10 and charge 1, 1 chose wind-up
	 * 11 and attack 9.
	 */
	private static short chosenAttack = 0;
	/**
	 * Pairs of (tick, x offset). During states 1 and 9, a hit lands at ticks 4, 10, 16, 22 and 25
	 * at offsets 60, 40, 20, 0 and -30 behind posX; signedSpeed turns each offset toward the
	 * facing.
	 */
	private static byte[] effectFrames = {
		4, 60, 10, 40, 16, 20, 22, 0, 25, -30
	};
	/**
	 * Static number of kind-1 actors alive. The constructor raises it, and death or falling off
	 * the map lowers it; at zero or below, onBossDefeated() runs.
	 */
	static byte spawnCount;
	/**
	 * Counts landing hops for types 7 and 9 in landing mode 0; the script advances after the
	 * second hop.
	 */
	private byte hopCount;
	/**
	 * Kept only so that paintFrame()'s error message can report the image being drawn.
	 */
	private int imageIndex;
	/**
	 * Four tileTable values for the part being drawn, passed to Painter; slot 2 is the width used
	 * to mirror x when facing 0.
	 */
	private short[] frameRecord = new short[4];
	// floating damage numbers: active, x, y, timer, value
	private int[][] damageNumbers = new int[30][5];
	/**
	 * Slot in damageNumbers that the latest hit wrote.
	 */
	private int effectIndex = 0;

	static {
		short[] unusedPositions = { 80, 176, 256 };
	}

	/**
	 * Creates a placeholder that update() skips until spawnAt() loads it.
	 */
	public Boss() {
		inPlay = false;
	}

	/**
	 * bossType 1 reads personTable[index] and bossType 2 reads effectTable[index] plus its own
	 * track script. For any other type, positions stays null, the first read of it throws, and the
	 * catch prints the error with step 0. The step variable records how far setup got for that
	 * message.
	 */
	public Boss(int bossType, int index, int extra)
	{
		short[] positions;
		int step = 0;
		try {
			positions = null;
			kind = (byte) bossType;
			switch (bossType) {
			case 1:
				// Row layout: [0] and [1] are the spawn position, and [2] to [6] go through
				// loadStats(); [6] also names the sequence that nextScriptStep() switches to when
				// the person script runs out in certain scenes.
				positions = ResourceLoader.personTable[index];
				stats[21] = positions[6];
				// Table entry 0 starts facing 0, and every other entry starts facing 1.
				facing = index == 0 ? (byte) 0 : (byte) 1;
				spawnCount++;
				break;
			case 2:
				step = 1;
				positions = ResourceLoader.effectTable[index];
				step = 2;
				ownScript = ResourceLoader.trackScripts[index];
				step = 3;
				// Sequence 3 makes nextScriptStep() read ownScript instead of blockLayers.
				pendingAction = 3;
				break;
			default:
				break;
			}
			stats[16] = (byte) index;
			// prevX/prevY match posX/posY so that the first update does not commit a jump.
			posX = positions[0];
			prevX = positions[0];
			posY = positions[1];
			prevY = positions[1];
			step = 4;
			// Runs after posY is set, because loadStats() copies posY into stats[1] as the home
			// height.
			loadStats(positions);
			step = 5;
			// Marks a constructed actor; think() picks sequences 3 or 6 when this is 1, and
			// sequence 5 otherwise.
			stats[20] = 1;
			scriptReleased = true;
			// The actor stands before the first script entry is read, and actionIndex -1 makes
			// nextScriptStep() start at entry 0.
			setState((byte) 0);
			actionIndex = -1;
			pauseTimer = 0;
			nextScriptStep();
		} catch (Exception ex) {
	          System.out.println(
	        	"boss init error = ".concat(String.valueOf(String.valueOf(ex)))
	        	.concat(" type = ")
	        	.concat(String.valueOf(String.valueOf(bossType)))
	        	.concat(" debug = ")
	        	.concat(String.valueOf(String.valueOf(step)))
	        	.concat("index = ")
	        	.concat(String.valueOf(String.valueOf(index)))
	           );
	        }
	}

	/**
	 * Rebuilds every prop counter, so earlier health and attack values are dropped. Row [2] plus
	 * 100 becomes both current and maximum health: a row value of 50 gives 150. Rows [3] to [6]
	 * set the script layer, the enemy type and the two horizontal limits. stats[17] must be set
	 * before enemyStat() is called, which is why the assignments come in this order.
	 */
	private void loadStats(short[] row)
	{
		for (int i = 0; i < props.length; i++) {
			props[i] = new BoundedCounter();
		}
		stats[1] = (short) posY;
		props[0].value = (short) (row[2] + 100);
		props[0].max = (short) (row[2] + 100);
		stats[22] = row[3];
		stats[17] = row[4];
		stats[11] = row[5];
		stats[12] = row[6];
		props[3].value = enemyStat(0);
		props[4].value = enemyStat(1);
		picIndex = enemyStat(2);
		stats[18] = enemyStat(3);
		attackType = (byte) enemyStat(4);
		stats[15] = enemyStat(5);
		stats[13] = enemyStat(6);
		inPlay = true;
		stats[10] = 3;
	}

	/**
	 * Reads column index of the enemyStats row chosen by stats[17]; it throws if that row is out
	 * of range.
	 */
	private short enemyStat(int index)
	{
		return enemyStats[stats[17]][index];
	}

	/**
	 * Reuses this instance as a kind-2 actor. spawn[0] chooses placement: 1 just left of the
	 * camera, 5 pixels further per index; 2 just right of the 240-pixel view, 10 pixels further
	 * per index; 3 x from spawn[1] at the camera's top; any other value gives the absolute
	 * position (spawn[0], spawn[1]). Example: cameraX 400, index 2, mode 2 gives x 400 + 245 + 20
	 * = 665.
	 */
	final void spawnAt(short[][] table, int index)
	{
		short[] spawn;
		switch ((spawn = table[index])[0]) {
		case 1:
			posX = game.cameraX - 5 - index * 5;
			posY = spawn[1];
			break;
		case 2:
			posX = game.cameraX + 240 + 5 + index * 10;
			posY = spawn[1];
			break;
		case 3:
			posX = spawn[1];
			posY = game.cameraY;
			break;
		default:
			posX = spawn[0];
			posY = spawn[1];
			break;
		}
		ownScript = defaultScript;
		// Sequence 5 is read from blockLayers, whose row loadStats() sets next through stats[22];
		// loadStats() therefore has to run before nextScriptStep().
		pendingAction = 5;
		loadStats(spawn);
		// Marks a respawned actor, which steers think() toward sequence 5 instead of 3 or 6.
		stats[20] = 2;
		kind = 2;
		actionIndex = -1;
		stats[9] = 0;
		dead = false;
		nextScriptStep();
		// Runs after the first entry is read, so the actor starts standing even if that entry
		// chose a state, while the entry's animCounter and animLimit are kept.
		setState((byte) 0);
	}

	/**
	 * Places the actor with the same spawn rules as spawnAt() but leaves its stats and script
	 * alone. Stage events 17, 18 and 19 also start a quake and a projectile whose variant argument
	 * is 0, 1 and 2.
	 */
	final void moveToSpawn(short[][] table, int tableIndex)
	{
		short[] spawn;
		switch ((spawn = table[tableIndex])[0]) {
		case 1:
			posX = game.cameraX - 5 - tableIndex * 5;
			posY = spawn[1];
			break;
		case 2:
			posX = game.cameraX + 240 + 5 + tableIndex * 10;
			posY = spawn[1];
			break;
		case 3:
			posX = spawn[1];
			posY = game.cameraY;
			break;
		default:
			posX = spawn[0];
			posY = spawn[1];
			break;
		}
		switch (Game.stageEvent) {
		case 17:
			game.startQuake(1, 1, Painter.offsets[1].length - 1, Painter.spreads[1].length - 1);
			Projectile.spawnProjectile(posX, posY, 1, 13, 0, 0, 0, 17);
			break;
		case 18:
			game.startQuake(1, 1, Painter.offsets[1].length - 1, Painter.spreads[1].length - 1);
			Projectile.spawnProjectile(posX, posY, 1, 13, 1, 0, 0, 18);
			break;
		case 19:
			game.startQuake(1, 1, Painter.offsets[1].length - 1, Painter.spreads[1].length - 1);
			Projectile.spawnProjectile(posX, posY, 1, 13, 2, 0, 0, 19);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the velocity for the new action, by kind and often by type (stats[17]), then switches
	 * to that action's frames from enemyActionFrames[stats[17]]. signedSpeed turns a speed toward
	 * the current facing, so facing must be set before this is called.
	 */
	final void setState(byte action)
	{
		switch (kind) {
		case 1:
			switch (action) {
			// Type 4 holds still for table entries 0, 4 and 6. The default case drifts toward the
			// home height stats[1]: up 1 per frame when lower, down 4 otherwise.
			case 13:
				switch (stats[17]) {
				case 4:
					if ((stats[16] != 4) && (stats[16] != 0) && (stats[16] != 6)) {
						velX = signedSpeed(5);
					} else {
						velX = 0;
					}
					break;
				case 5:
					velX = signedSpeed(5);
					break;
				case 8:
					velX = 0;
					break;
				default:
					velX = signedSpeed(3);
					if (posY > stats[1]) {
						velY = -1;
					} else {
						velY = 4;
					}
					break;
				}
				break;
			// Knock-up: pushed 3 away from the player (player at 100 and actor at 150 gives +3),
			// launched at -10 unless a floor is found, and a hit projectile is spawned on the side
			// given by the player's facing.
			case 22:
				velX = (game.player.posX < posX ? 3 : -3);
				if (findTargetInRange()) {
					velY = 0;
				} else {
					velY = -10;
				}
				switch (game.player.facing) {
				case 0: {
					Projectile.spawnProjectile(posX - game.player.signedSpeed(10), posY - 10, 1, 13, 13, 0, 0, 11);
					break;
				}
				case 1: {
					Projectile.spawnProjectile(posX - game.player.signedSpeed(10), posY - 10, 1, 13, 12, 0, 0, 11);
					break;
				}
				default:
					break;
				}
				break;
			case 23:
				velX = game.player.posX < posX ? 4 : -4;
				velY = 2;
				break;
			case 18:
			case 4:
				velX = 0;
				velY = 2;
				break;
			// Types 8 and 6 keep whatever velocity they already had.
			case 9:
				if ((stats[17] != 8) && (stats[17] != 6)) {
					velX = signedSpeed(10);
					velY = stats[5];
				}
				break;
			case 12: {
				velX = 5;
				velY = 10;
				break;
			}
			case 7:
			case 8:
			// These states move by the speeds the script entry stored in stats[4] and stats[5].
			case 3: {
				velX = signedSpeed(stats[4]);
				velY = stats[5];
				break;
			}
			case 2: {
				// stats[23] of -1 flips the direction, so the actor moves away from where it
				// faces; shouldAct() uses the mirrored arrival test for this case.
				velX = (stats[23] == -1 ? -signedSpeed(stats[4]) : signedSpeed(stats[4]));
				velY = stats[5];
				break;
			}
			case 1:
				// Type 7 keeps its current velocity, and every type restarts stateOneTicks for the
				// burst timing in update().
				if (stats[17] != 7) {
					velX = signedSpeed(10);
					velY = stats[5];
				}
				stateOneTicks = 0;
				break;
			case 19:
				velY = 0;
				velX = 0;
				break;
			default:
				velY = 0;
				velX = 0;
				break;
			}
			break;
		case 2:
			switch (action) {
			// Kind-2 knock-up and fall, matching kind-1 states 22 and 23.
			case 34: {
				velX = game.player.posX < posX ? 3 : -3;
				if (findTargetInRange()) {
					velY = 0;
				} else {
					velY = -10;
				}
				break;
			} 
			case 35: {
				velX = game.player.posX < posX ? 4 : -4;
				velY = 2;
				break;
			}
			// Death: the actor leaves play at once, spawns a death projectile flipped by the
			// player's facing, and scatters stats[13] drops, with none in scene 1.
			case 14: {
				velY = 0;
				velX = 0;
				inPlay = false;
				if (game.player.facing == 1) {
					Projectile.spawnProjectile(posX, posY, 1, 15, 4, 0, 0, 13);
				}
				else {
					Projectile.spawnProjectile(posX, posY, 1, 15, 4, 0, 1, 13);
				}
				// stats[13] sets how many drops appear. The first four always use frame 2, and
				// later ones use a random entry from Painter.counts.
				for (int wave = 0; wave < stats[13]; wave++) {
					// Each drop is offset by its wave number times a random spacing. Example: wave
					// 2 with spacings 15 and 20 lands at posX - 30, posY + 40.
					int spacingX = Painter.randomAbove(10, 20);
					int spacingY = Painter.randomAbove(10, 30);
					byte frame;
					if (wave > 3) {
						frame = Painter.counts[Painter.randomBelow(3)];
					} 
					else {
						frame = 2;
					}
					if (Game.sceneId != 1) {
						game.dropItem(posX - wave * spacingX, posY + wave * spacingY, frame);
					}
				}
				break;
			}
			case 25: {
				hitStop = 0;
				break;
			}
			case 36: {
				// Walk at the type's speed from stats[15]; type 7 stands instead.
				switch (stats[17]) {
				case 7:
					velX = 0;
					velY = 0;
					break;
				default:
					velX = signedSpeed(stats[15]);
					velY = 0;
					break;
				}
				break;
			}
			// Falls straight down at 9; landing in moveVertical() sets dead, which ends script
			// step 39.
			case 39: {
				velX = 0;
				velY = 9;
				break;
			}
			// Restarts the loop counter that update() compares with stats[18] each time state 38's
			// frames wrap.
			case 38: {
				stats[19] = 0;
				velY = 0;
				velX = 0;
				break;
			}
			case 1: {
				velX = signedSpeed(stats[15]);
				velY = 0;
				break;
			}
			// Steps back at 4 against the facing; type 7 keeps its current velocity.
			case 37: {
				if (stats[17] != 7) {
					velX = -signedSpeed(4);
					velY = 0;
				}
				break;
			}
			case 3: {
				velX = 0;
				velY = 1;
				break;
			}
			case 0: {
				velX = 0;
				velY = 0;
				break;
			}
			// Sets the velocity from computeFallDistance(getDepth(), 60) after setDepth(3), and
			// writes actionState directly.
			case 4: {
				setDepth(3);
				velX = signedSpeed(3);
				velY = (short) computeFallDistance(getDepth(), 60);
				actionState = 4;
				break;
			}
			// Outside gameState 16, an actor facing the same way as the player turns around to
			// face the player.
			case 11: {
				if ((game.gameState != 16) && getFacing((byte) 0) == game.player.facing) {
					if (getFacing((byte) 0) == 1) {
						setFlags((byte) 0, (byte) 0);
					} else {
						setFlags((byte) 0, (byte) 1);
					}
				}
				velX = 0;
				break;
			}
			default:
				velY = 0;
				velX = 0;
				break;
			}
			break;
		default:
			break;
		}
		// A bad frame table is reported and the frame is skipped instead of ending update().
		try {
			changeFrame(action, ResourceLoader.enemyActionFrames[stats[17]]);
		} catch (Exception ex) {
	          System.out.println(
		        "changeFrame sssssssssssssssssss=  "
		        .concat(String.valueOf(String.valueOf(ex)))
		        .concat(" enemyType = ")
		        .concat(String.valueOf(String.valueOf(stats[17])))
		        .concat(" action = ")
		        .concat(String.valueOf(String.valueOf(action)))
		           );
		}
	}

	/**
	 * Checks the map column at anchor 6 over two rows, the one above the anchor and the anchor
	 * row, for a floor tile. On a hit it snaps prevY to the top of the next row plus the box
	 * height. Example: a floor at row 10 gives prevY = 176 plus the height from boxSizes.
	 */
	private boolean findTargetInRange()
	{
		int[] anchor;
		int startRow = (anchor = getAnchorPoint(6))[1] - 1;
		int endRow = anchor[1];
		int column = anchor[0];
		for (int row = startRow; row <= endRow; row++) {
			if (isFloorTile(game.tileAt(column, row), velY)) {
				prevY = ((row + 1) << 4)
					+ ResourceLoader.boxSizes[picIndex][(actionState << 1) + 1];
				return true;
			}
		}
		return false;
	}

	final boolean isDead()
	{
		return dead;
	}

	/**
	 * Returns false while the actor is dying, knocked up, falling or in the kind-2 states 39 or
	 * 33, and true otherwise; unknown kinds also return false.
	 */
	final boolean canInterrupt()
	{
		switch (kind) {
		case 1:
			if (actionState != 14 && actionState != 22 && actionState != 23 && actionState != 24) {
				return true;
			} else {
				return false;
			}
		case 2:
			if (actionState != 14 && actionState != 22 && actionState != 34 
				&& actionState != 35 && actionState != 39 && actionState != 33) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Handles a melee blow from the player. Kind 2 turns to face the player and leaves sequence 3
	 * for sequence 1. Outside state 25 it spawns the hit effect (player type 0 only), counts the
	 * hit toward the alert, and applies the player's attack as source 1. Exceptions are printed
	 * instead of thrown.
	 */
	final void attack()
	{
		try {
		switch (kind) {
		case 2:
			if ((game.gameState != 16) && getFacing((byte) 0) == game.player.facing) {
				if (getFacing((byte) 0) == 1) {
					setFlags((byte) 0, (byte) 0);
				} else {
					setFlags((byte) 0, (byte) 1);
				}
			}
			if (pendingAction == 3) {
				switchSequence(1);
			}
			break;
		}
		if (actionState != 25) {
			switch (game.player.type) {
			case 0:
				byte weapon = Player2.weaponType;
				if (game.player.facing == 1) {
					Projectile.spawnProjectile(posX, posY + 15, 1, 17, weapon, 0, 0, 12);
				}
				else {
					Projectile.spawnProjectile(posX, posY + 15, 1, 17, weapon, 0, 1, 12);
				}
				break;
			}
			// The alert fires on the sixth counted hit, unless the player is in state 54, 13 or
			// 52, the scene is 1, or the type is 4 or 10.
			if (++attackCounter >= 6
				&& game.player.actionState != 54 && game.player.actionState != 13
				&& game.player.actionState != 52 && Game.sceneId != 1
				&& (stats[17] != 4) && (stats[17] != 10)) {
				attackCounter = 0;
				alertActive = true;
				game.alertShown = true;
			}
			takeDamage(game.player.getAttack(game.player.type), 1);
		}} catch (Exception ex) {
	          System.out.println(
		        "attack err-r ".concat(String.valueOf(String.valueOf(ex)))
		        .concat(" bug = ")
		        .concat(String.valueOf(0))
		           );
		}
	}

	/**
	 * Per-frame decision step, run after movement. Some states, such as death and knock-up, skip
	 * it. It also returns during gameState 16 or 19. Kind 1 acts on AI steps 50 to 57, which
	 * shouldAct() never completes, so only this method moves them on. Kind 2 acts on its current
	 * sequence in pendingAction.
	 */
	private void think() {
		int debugStep = 0;
		try {
		if (kind == 2) {
			if (actionState == 34 || actionState == 35 || actionState == 22 ||
					actionState == 11 || actionState == 3 || actionState == 14) {
				return;
			}
		} else if (kind == 1) {
			if (actionState == 17 || actionState == 14 || actionState == 22 ||
					actionState == 23 || actionState == 24 || actionState == 14) {
				return;
			}
		}
		debugStep = 1;
		updateDemo();
		if (game.gameState == 16 || game.gameState == 19) {
			return;
		}
		debugStep = 2;
		switch (kind) {
		case 1:
			switch (scriptStep[0]) {
			// Step 50 (animLimit 100): at count 2 it flips a coin between wind-ups 10 and 11.
			case 50:
				if (animCounter == 2) {
					switch (chosenAttack = (byte) Painter.randomBelow(2)) {
					case 0:
						setState((byte) 10);
						return;
					case 1:
						setState((byte) 11);
						return;
					default:
						return;
					}
				}
				// windUpEnd holds animCounter at the end of the wind-up animation (set in update
				// for states 10 and 11). The attack chosen at animCounter 2 is launched on the
				// following count.
				if (animCounter == windUpEnd + 1) {
					velX = signedSpeed(10);
					switch (chosenAttack) {
					case 0:
						setState((byte) 1);
						return;
					case 1:
						setState((byte) 9);
						return;
					default:
						return;
					}
				}
				if (actionState == 9 || actionState == 1) {
					for (int i = 0; i < effectFrames.length >> 1; i++) {
						if (tickCount == effectFrames[i << 1]) {
							if (tickCount == 25) {
								// Only the tick-25 pair adds 8 when facing 1. Example: pair (25,
								// -30) facing 1 gives an offset of -22.
								int offset = facing == 1 ? effectFrames[(i << 1) + 1] + 8 : effectFrames[(i << 1) + 1];
								if (actionState == 9) {
									Projectile.spawnProjectile(posX - offset, posY, 1, 21, 0, 0, 0, 24);
								} else {
									Bullet.spawnBulletWithSpeed(30, 18, 34, posX - offset, game.cameraY, 1, 14, game.enemyBullets, 3, 0);
								}
							} else if (actionState == 9) {
								if (facing == 0) {
									Projectile.spawnProjectile(posX - signedSpeed(effectFrames[(i << 1) + 1]), posY, 1, 21, 0, 0, 0, 24);
								} else {
									Projectile.spawnProjectile(posX - signedSpeed(effectFrames[(i << 1) + 1]), posY, 1, 21, 0, 0, 0, 24);
								}
							} else if (facing == 0) {
								Bullet.spawnBulletWithSpeed(30, 18, 34, posX - signedSpeed(effectFrames[(i << 1) + 1]), game.cameraY, 1, 14, game.enemyBullets, 3, 0);
							} else {
								Bullet.spawnBulletWithSpeed(30, 18, 34, posX - signedSpeed(effectFrames[(i << 1) + 1]), game.cameraY, 1, 14, game.enemyBullets, 3, 0);
							}
						}
					}
				}
				// Once the attack is under way, reaching the arena edge at x 45 (facing 0) or 299
				// (facing 1) clamps x and ends the step.
				if (windUpEnd != -1 && animCounter > windUpEnd + 1) {
					if (posX < 45 && facing == 0) {
						posX = 45;
						nextScriptStep();
					}
					if (posX >= 299 && facing == 1) {
						posX = 299;
						nextScriptStep();
						return;
					}
				}
				break;
			case 51:
				faceTarget(game.player.posX);
				nextScriptStep();
				return;
			// Step 53 (animLimit 60): at count 3 an actor right of x 125 goes to state 15;
			// otherwise the step ends.
			case 53:
				switch (animCounter) {
				case 3:
					if (posX > 125) {
						setState((byte) 15);
						return;
					}
					nextScriptStep();
					return;
				default:
					if (animCounter > animLimit) {
						nextScriptStep();
						return;
					}
					return;
				}
			// Type 19 picks state 6 when within 40 at any count, or when within 30 at count 3, and
			// otherwise state 13; it tracks the player until the limit. The break leaves the whole
			// step, so this type never reaches the generic branch below.
			case 54:
				if (stats[17] == 19) {
					switch (animCounter) {
					case 3:
						if (Math.abs(game.player.posX - posX) <= 30) {
							setState((byte) 6);
						} else {
							setState((byte) 13);
						}
						break;
					default:
						break;
					}
					if (Math.abs(game.player.posX - posX) <= 40) {
						setState((byte) 6);
					}
					faceTarget(game.player.posX);
					if (animCounter > animLimit) {
						nextScriptStep();
						return;
					}
					break;
				}
				// Other types enter state 16 at count 3 and move on once animLimit (60) passes.
				switch (animCounter) {
				case 3:
					setState((byte) 16);
					return;
				default:
					if (animCounter > animLimit) {
						nextScriptStep();
						return;
					}
					return;
				}
			// Step 55 stores the player's position as the target. State 13's default drift then
			// heads for stats[1], now the player's height, and the step ends within 25 pixels
			// vertically.
			case 55:
				switch (animCounter) {
				case 2:
					stats[0] = (short) game.player.posX;
					stats[1] = (short) game.player.posY;
					faceTarget(stats[0]);
					setState((byte) 13);
					return;
				default:
					if (Math.abs(posY - stats[1]) <= 25) {
						nextScriptStep();
						return;
					}
					return;
				}
			// Step 56 records the player's position at count 2 and then repositions. It walks off
			// when more than 25 away vertically or 180 horizontally; otherwise it charges within
			// 60 or uses state 15 within 180. Example: 100 pixels away gives state 15.
			case 56:
				switch (animCounter) {
				case 2:
					stats[6] = stats[1] = (short) game.player.posY;
					stats[0] = (short) game.player.posX;
					break;
				default:
					if (Math.abs(posY - stats[1]) > 25 && !retreating) {
						if (posX < 60) {
							velX = 5;
						} else if (posX > 400) {
							velX = -5;
						} else {
							velX = signedSpeed(5);
							velY = 0;
						}
						setState((byte) 2);
						retreating = true;
						break;
					}
					if (Math.abs(posX - stats[0]) > 180 && !retreating) {
						faceTarget(game.player.posX);
						velX = signedSpeed(5);
						setState((byte) 2);
						retreating = true;
						break;
					}
					// decisionMade makes this decision run once per animation window. It is cleared
					// when animCounter passes animLimit.
					if (!decisionMade) {
						retreating = false;
						setState((byte) 0);
						velX = 0;
						if (Math.abs(posX - stats[0]) < 60) {
							faceTarget(game.player.posX);
							stats[4] = 5;
							velX = signedSpeed(5);
							setState((byte) 1);
						} else if (Math.abs(posX - stats[0]) < 180) {
							faceTarget(game.player.posX);
							setState((byte) 15);
						}
						decisionMade = true;
					}
					break;
				}
				if (animCounter > animLimit) {
					nextScriptStep();
					decisionMade = false;
				}
				break;
			// Step 57 walks toward the player at count 10 if more than 40 away, and ends as soon
			// as it is within 40.
			case 57:
				if (animCounter == 10) {
					if (Math.abs(posX - game.player.posX) > 40) {
						faceTarget(game.player.posX);
						stats[4] = (short) signedSpeed(5);
						setState((byte) 2);
					}
				}
				if (Math.abs(posX - game.player.posX) <= 40) {
					faceTarget(game.player.posX);
					nextScriptStep();
					return;
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			// Sequences 1 and 3 patrol toward the player and switch away when the player is 100 or
			// more away or the actor is below its home height; sequence 2 holds a grab; sequence 5
			// closes in and grabs after a delay.
			switch (pendingAction) {
			case 1:
			case 3:
				if (pendingAction == 1) {
					if (TaskChecker.taskType == 3
							&& game.enemies[0].active) {
						faceTarget(game.enemies[0].posX);
					} else {
						faceTarget(game.player.posX);
					}
					// Example: a player 120 away sends a constructed actor to sequence 3 and a
					// respawned one to sequence 5.
					if (Math.abs(posX - game.player.posX) >= 100) {
						if (stats[20] == 1) {
							switchSequence(3);
						} else {
							switchSequence(5);
						}
					}
				}
				if (posY > stats[1]) {
					switchSequence(5);
				}
				if (guarding) {
					if (Math.abs(game.player.posX - posX) <= 10) {
						if (stats[20] == 1) {
							switchSequence(6);
						} else {
							switchSequence(5);
						}
					}
				}
				// getHitBox() is null for kind 1, for types whose attackRects row is null, and
				// while the player is in states 26 to 28, so no grab is tried then.
				if (getHitBox() != null) {
					debugStep = 4;
					// Type 10 never grabs; it only moves to sequence 5 once the player is 60 or
					// more away.
					if (stats[17] == 10) {
						if (Math.abs(game.player.posX - posX) >= 60) {
							switchSequence(5);
						}
						return;
					}
					if (rectsOverlap(getHitBox(), game.player.getBorder(true))) {
						if (game.player.visible) {
							if (TaskChecker.taskType == 3
									&& game.enemies[0].active) {
								faceTarget(game.enemies[0].posX);
							} else {
								faceTarget(game.player.posX);
							}
							guarding = false;
							// The current sequence and step are saved so that nextScriptStep can resume
							// them when the grab sequence 2 ends.
							stats[2] = pendingAction;
							stats[3] = actionIndex;
							switchSequence(2);
							return;
						}
					}
				}
				return;
			case 2:
				// Type 5 breaks out of the hold to sequence 6 when the player is within 50, but
				// only if it was built by the constructor.
				switch (stats[17]) {
				case 5:
					if (Math.abs(game.player.posX - posX) <= 50) {
						if (stats[20] == 1) {
							switchSequence(6);
						}
					}
					break;
				default:
					break;
				}
				if (getHitBox() != null) {
					debugStep = 5;
					if (guarding) {
						// Once the guarded player leaves the grab box, the hold ends with sequence
						// 3 or 5.
						if (!rectsOverlap(getHitBox(), game.player.getBorder(true))) {
							if (stats[20] == 1) {
								switchSequence(3);
							} else {
								switchSequence(5);
							}
						}
					}
				}
				return;
			case 5:
				if (Math.abs(posX - game.player.posX) >= 30) {
					if (TaskChecker.taskType == 3
							&& game.enemies[0].active) {
						faceTarget(game.enemies[0].posX);
					} else {
						faceTarget(game.player.posX);
					}
				}
				debugStep = 6;
				if (getHitBox() != null) {
					if (rectsOverlap(getHitBox(), game.player.getBorder(true))) {
						if (game.player.visible) {
							// Grabs on the overlap frame where the count, before it is
							// incremented, reaches stats[18]; the frames before that only stop the
							// actor. With stats[18] 5 the sixth overlapping frame grabs, and with
							// -1 the first one does.
							if (stats[19]++ >= stats[18]) {
								stats[19] = 0;
								if (TaskChecker.taskType == 3
										&& game.enemies[0].active) {
									faceTarget(game.enemies[0].posX);
								} else {
									faceTarget(game.player.posX);
								}
								guarding = false;
								stats[2] = pendingAction;
								stats[3] = actionIndex;
								switchSequence(2);
								return;
							}
							setState((byte) 0);
						}
					}
				}
				return;
			default:
				return;
			}
		default:
			return;
		}
		} catch (Exception ex) {
	          System.out.println(
	        	" thinking ex = ".concat(String.valueOf(String.valueOf(ex)))
	        	.concat(" debug = ")
	        	.concat(String.valueOf(String.valueOf(debugStep)))
	           );
	        }
	}

	/**
	 * Ties face direction 1.
	 */
	private void faceTarget(int targetX)
	{
		if (posX <= targetX) {
			setFlags((byte) 0, (byte) 1);
		} else {
			setFlags((byte) 0, (byte) 0);
		}
	}

	/**
	 * Per-frame driver, skipped while out of play. It advances the frame list and its end-of-list
	 * transitions, fires timed attacks, then (outside gameState 3 and 5, and with no overlay)
	 * strikes, takes hits, lands, clamps, moves and thinks. tick() runs on every call, and falling
	 * below the map removes the actor.
	 */
	public final void update() {
	        int debugStep = 0;
	        try {
	            if(!inPlay) {
	                return;
	            }
	            // frames belongs to the current action; tickCount past this index means the
	            // animation just finished.
	            int lastFrame = frames.length - 1;
	            // Key 56 while the alert shows sends the player into state 52, unless the player
	            // is already in state 13 or 54.
	            if(alertActive && Game.lastKeyCode == 56 && game.player.actionState != 13 && game.player.actionState != 54)
	            {
	                game.player.setState((byte)52);
	                alertActive = false;
	                game.alertShown = false;
	            }
	            switch (kind) {
	            case 1:
	            	// End-of-animation transitions: tickCount wraps to 0, and each state either
	            	// loops, stands, moves to a follow-up state or advances the script.
	            	if(tickCount > lastFrame) {
	            		tickCount = 0;
	            		switch(actionState)
	            		{
	            		case 1:
	            		case 9:
	            			switch(stats[17]) {
	            			case 4:
	            			case 5:
	            			case 6:
	            			case 7:
	            				nextScriptStep();
	            				break;
	            			case 8:
	            				setState((byte)0);
	            				break;
	            			default:
	            				retreating = true;
	            				nextScriptStep();
	            				break;
	            			}
	            			break;

	            		case 6:
	            			setState((byte)0);
	            			break;

	            		case 7:
	            			nextScriptStep();
	            			break;

	            		case 10:
	            		case 11:
	            			// Stores the count at which the wind-up ended, so that think()
	            			// launches the chosen attack on the next count.
	            			windUpEnd = animCounter;
	            			break;

	            		case 13:
	            			if(stats[17] == 4 || stats[17] == 5) {
	            				nextScriptStep();
	            			}
	            			break;

	            		// Death animation finished: the actor leaves play, the player gains this
	            		// actor's maximum property 0 as property 0, and some types mark the task
	            		// done, request a next state or record progress before the drops are
	            		// scattered.
	            		case 14: {
	            			spawnCount--;
	            			int innerStep = 0;
	            			inPlay = false;
	            			active = false;
	            			
	            		    game.player.changeProperty(0, props[0].max);
	            			
	            			switch(stats[17]) {
	            			case 5:
	            				TaskChecker.taskDone = true;
	            				break;
	            			case 6:
	            				if(Game.sceneId == 35)
	            				{
	            					TaskChecker.taskDone = true;
	            					break;
	            				}
	            				game.nextState = 12;
	            				break;
	            			case 7:
	            				game.setProgress(1, 2);
	            				game.progressChanged = true;
	            				break;
	            			case 8:
	            				TaskChecker.taskDone = true;
	            				break;
	            			default:
	            				break;
	            			}
	            			try {
		            			innerStep = 1;
	            				// cellFlags rows hold triples of (dx, dy, drop frame), so a row of
	            				// 6 values scatters two drops, each lifted 20 pixels.
	            				if(Game.sceneId != 1) {
	            					// scatter the boss's drops
	            					for(int i = 0; i < ResourceLoader.cellFlags[stats[16]].length / 3; i++)
			            				game.dropItem(
	            								posX + ResourceLoader.cellFlags[stats[16]][i * 3], 
	            								posY + ResourceLoader.cellFlags[stats[16]][i * 3 + 1] - 20, 
	            								ResourceLoader.cellFlags[stats[16]][i * 3 + 2]
	            								);
	            				}
		            			innerStep = 2;
			            		// The defeat hook fires only when this was the last kind-1 actor
			            		// alive.
			            		if(spawnCount <= 0) {
			            			innerStep = 3;
			            			game.onBossDefeated();
			            		}
	            			} catch (Exception ex) {
	            				System.out.println(
	            					"update boss ex = ".concat(String.valueOf(String.valueOf(ex)))
	            					.concat(" debug = ").concat(String.valueOf(String.valueOf(innerStep)))
	            				);
	            			}
	            			break;
	            		}

	            		case 15:
	            			switch(stats[17]) {
	            			case 5:
	            				setState((byte)0);
	            				nextScriptStep();
	            				break;
	            			case 7:
	            				stats[14] = 0;
	            				comboIndex = 0;
	            				setState((byte)4);
	            				break;
	            			case 8:
	            				setState((byte)0);
	            				break;
	            			default:
	            				nextScriptStep();
	            				break;
	            			}
	            			break;

	            		case 16:
	            			if(stats[17] == 8) {
	            				setState((byte)0);
	            				break;
	            			}
	            			nextScriptStep();
	            			break;

	            		case 17:
	            			setState((byte)0);
	            			break;

	            		case 19:
	            			nextScriptStep();
	            			break;

	            		case 20:
	            		case 21:
	            			guarding = true;
	            			setState((byte)0);
	            			nextScriptStep();
	            			break;

	            		case 22:
	            			setState((byte)23);
	            			break;

	            		// After a knock-down landing, the actor dies if its health is gone and
	            		// stands otherwise.
	            		case 24:
	            			if(props[0].value <= 0)
	            			{
	            				setState((byte)14);
	            			} else
	            			{
	            				setState((byte)0);
	            			}
	            			break;

	            		case 25:
	            			setState((byte)0);
	            			break;

	            		case 26:
	            			nextScriptStep();
	            			break;

	            		default:
	            			break;
	            		}
	            	}
	            	// Read after the wrap, so tickCount is always a valid index here.
	            	frameIndex = frames[tickCount];
	            	switch(actionState) {
	            	case 1:
	            		switch(stats[17]) {
	            		case 5:
	            			// stateOneTicks is zeroed when state 1 is entered, so this burst fires
	            			// only on the second frame of that state.
	            			if(++stateOneTicks == 2) {
	            				for(int i = 0; i < 4; i++)
	            					Bullet.spawnBulletWithSpeed(30, 30, 28, 130 + i * 80, 80, 1, 14, game.enemyBullets, 3, 0);
	            			}
	            			break;
	            		// Type 9 spawns projectiles at three fixed columns on tick 8, then on tick
	            		// 12 spawns bullets at the same columns from the top of the camera and
	            		// starts a quake.
	            		case 9: {
	            			short[] columns = { 240, 336, 416 };
	            			if(tickCount == 8) {
	            				for(int i = 0; i < columns.length; i++)
	            					Projectile.spawnProjectile(columns[i] - 11, 266, 7, 20, 2, 0, 0, 23);
	            				break;
	            			}
	            			if(tickCount == 12) {
	            				for(int i = 0; i < columns.length; i++)
	            					Bullet.spawnBulletWithSpeed(30, 18, 45, columns[i], game.cameraY, 1, 14, game.enemyBullets, 3, 0);
	            				game.startQuake(1, 1, Painter.offsets[1].length - 1, Painter.spreads[1].length - 1);
	            			}
	            			break;
	            		}
	            		default:
	            			break;
	            		}
	            		break;

	            	case 6:
	            		switch(stats[17]) {
	            		case 4:
	            			switch(tickCount) {
	            			case 17:
	            				game.startQuake(1, -1, Painter.offsets.length - 1, -1);
	            				break;

	            			default:
	            				break;
	            			}
	            			// Type 4's state 6 lunges at -20 on frames 62, 66 and 70 and stops on
	            			// frames 64, 68 and 72, which gives a stepped dash.
	            			if((frameIndex == 62) || (frameIndex == 66) || (frameIndex == 70)) {
	            				velX = -20;
	            				velY = 0;
	            			} else if((frameIndex == 64) || (frameIndex == 68) || (frameIndex == 72)) {
	            				velX = 0;
	            			}
	            			break;

	            		case 8:
	            			if(tickCount == 6) {
	            				game.startQuake(-1, 0, -1, 7);
	            				Projectile.spawnProjectile(posX - 120, posY + 30, 1, 12, 0, 30, 0, 8);
	            				Projectile.spawnProjectile(posX + 120, posY + 30, 1, 12, 0, 30, 0, 8);
	            			}
	            			break;

	            		default:
	            			break;
	            		}
	            		break;

	            	case 9:
	            		switch(stats[17]) {
	            		case 6:
	            			// Type 6 drifts up 1 and forward 2 during the first six ticks of state
	            			// 9.
	            			if(tickCount <= 5) {
	            				velY = -1;
	            				velX = signedSpeed(2);
	            			}
	            			break;
	            		case 8:
	            			if(tickCount == 7) {
	            				Projectile.spawnProjectile(posX - 65, posY, 1, 12, 1, 30, 0, 9);
	            				Projectile.spawnProjectile(posX, posY, 1, 12, 1, 30, 0, 9);
	            				Projectile.spawnProjectile(posX + 65, posY, 1, 12, 1, 30, 0, 9);
	            			}
	            			break;
	            		default:
	            			break;
	            		}
	            		break;

	            	case 14:
	            		switch(stats[17]) {
	            		case 8:
	            			if(tickCount == 3) {
	            				Projectile.spawnProjectile(posX - 30, posY - 120, 1, 12, 1, 30, 0, 21);
	            				Projectile.spawnProjectile(posX + 30, posY - 120, 1, 12, 1, 30, 0, 21);
	            			}
	            			break;

	            		default:
	            			break;
	            		}
	            		break;

	            	case 15:
	            		switch(stats[17]) {
	            		case 5:
	            			// Type 5 fires one shot every 10 ticks, at ticks 11 through 51, from
	            			// 60 pixels in front.
	            			if(tickCount == 11)
	            				Bullet.spawnBullet(0, signedSpeed(10), signedSpeed(6), 50, posX + signedSpeed(60), posY - 8, 1, 13, game.enemyBullets, 0);
	            			if(tickCount == 21)
	            				Bullet.spawnBullet(0, signedSpeed(10), signedSpeed(6), 50, posX + signedSpeed(60), posY - 8, 1, 13, game.enemyBullets, 0);
	            			if(tickCount == 31)
	            				Bullet.spawnBullet(0, signedSpeed(10), signedSpeed(6), 50, posX + signedSpeed(60), posY - 8, 1, 13, game.enemyBullets, 0);
	            			if(tickCount == 41)
	            				Bullet.spawnBullet(0, signedSpeed(10), signedSpeed(6), 50, posX + signedSpeed(60), posY - 8, 1, 13, game.enemyBullets, 0);
	            			if(tickCount == 51)
	            				Bullet.spawnBullet(0, signedSpeed(10), signedSpeed(6), 50, posX + signedSpeed(60), posY - 8, 1, 13, game.enemyBullets, 0);
	            			break;

	            		case 7:
	            			if((frameIndex == 44) && (tickCount == 18) ||
	            					(frameIndex == 44) && (tickCount == 24) ||
	            					(frameIndex == 44) && (tickCount == 30) ||
	            					(frameIndex == 44) && (tickCount == 36) ||
	            					(frameIndex == 44) && (tickCount == 42)) {
	            				// Five shots, one every 6 ticks while frameIndex is 44. comboIndex
	            				// steps through all five stepOffsets: the first shot holds
	            				// position, then each one raises the actor 30 pixels. Entering
	            				// state 4 from state 15 resets the index.
	            				posY += stepOffsets[comboIndex];
	            				Bullet.spawnBullet(0, signedSpeed(10), signedSpeed(6), 15, posX + signedSpeed(45), posY - 28, 1, 10, game.enemyBullets, 0);
	            				comboIndex++;
	            			}
	            			break;

	            		case 8:
	            			if(tickCount == 19) {
	            				Projectile.spawnProjectile(posX - 12, posY + 15, 100, 12, 2, 30, 0, 10);
	            				Projectile.spawnProjectile(posX + 12, posY + 15, 100, 12, 2, 30, 0, 14);
	            			}
	            			break;

	            		case 9:
	            			// Type 9 fires three shots on frame 11, each faster and higher than
	            			// the last: speeds 10, 18 and 26 at heights 14, 28 and 42 above posY.
	            			if((frameIndex == 11) && (tickCount == 5))
	            				Bullet.spawnBullet(0, signedSpeed(10), 0, 16, posX + signedSpeed(37), posY - 14, 1, 2, game.enemyBullets, 2);
	            			if((frameIndex == 11) && (tickCount == 16))
	            				Bullet.spawnBullet(0, signedSpeed(18), 0, 16, posX + signedSpeed(37), posY - 28, 1, 2, game.enemyBullets, 2);
	            			if((frameIndex == 11) && (tickCount == 27))
	            				Bullet.spawnBullet(0, signedSpeed(26), 0, 10, posX + signedSpeed(37), posY - 42, 1, 2, game.enemyBullets, 2);
	            			break;

	            		default:
	            			break;
	            		}
	            		break;

	            	case 16:
	            		switch(stats[17]) {
	            		case 4:
	            			if((frameIndex == 40) && (tickCount == 11)) {
	            		        // The spread is 30 for table entry 0 and 20 otherwise; the damage
	            		        // is 30 for entry 4, 45 for entry 6 and 0 otherwise. The five
	            		        // bullets get first arguments spread, spread + 2, up to spread +
	            		        // 8.
	            		        int spread = stats[16] == 0 ? 30 : 20;
	            		    	int damage = 0;
	            				if(stats[16] == 4) {
	            					damage = 30;
	            				}
	            				else if(stats[16] == 6) {
	            					damage = 45;
	            				}
	            				for(int i = 0; i < 5; i++)
	            					Bullet.spawnBulletWithSpeed((i << 1) + spread, 10, damage, posX + signedSpeed(55), (posY - 23) + 10, 1, 12, game.enemyBullets, 3, 0);
	            			}
	            			break;

	            		case 7:
	            			// Type 7's state 16 fires on frame 33 every 10 ticks, from tick 16 to
	            			// tick 56.
	            			if(frameIndex == 33 && tickCount == 16)
	            				Bullet.spawnBullet(0, -1, 12, 20, posX + signedSpeed(45), posY - 28, 1, 15, game.enemyBullets, 5);
	            			if(frameIndex == 33 && tickCount == 26)
	            				Bullet.spawnBullet(0, -1, 12, 20, posX + signedSpeed(45), posY - 28, 1, 15, game.enemyBullets, 5);
	            			if(frameIndex == 33 && tickCount == 36)
	            				Bullet.spawnBullet(0, -1, 12, 20, posX + signedSpeed(45), posY - 28, 1, 15, game.enemyBullets, 5);
	            			if(frameIndex == 33 && tickCount == 46)
	            				Bullet.spawnBullet(0, -1, 12, 20, posX + signedSpeed(45), posY - 28, 1, 15, game.enemyBullets, 5);
	            			if(frameIndex == 33 && tickCount == 56)
	            				Bullet.spawnBullet(0, -1, 12, 20, posX + signedSpeed(45), posY - 28, 1, 15, game.enemyBullets, 5);
	            			break;

	            		case 8:
	            			if(tickCount == 5)
	            				Bullet.spawnBulletWithSpeed(30, 10, 30, posX, posY - 112, 12, 3, game.enemyBullets, 3, 0);
	            			break;

	            		default:
	            			break;
	            		}
	            		break;

	            	case 25:
	            		switch(stats[17]) {
	            		case 8:
	            			if(tickCount == 6) {
	            				game.startQuake(-1, 0, -1, 7);
	            				Projectile.spawnProjectile(posX - 120, posY + 30, 1, 12, 0, 30, 0, 8);
	            				Projectile.spawnProjectile(posX + 120, posY + 30, 1, 12, 0, 30, 0, 8);
	            				break;
	            			}
	            			if(tickCount == 14)
	            				Bullet.spawnBulletWithSpeed(30, 10, 30, game.player.posX, game.cameraY, 12, 5, game.enemyBullets, 3, 0);
	            			break;

	            		default:
	            			break;
	            		}
	            		break;

	            	case 26:
	            		switch(stats[17]) {
	            		case 4:
	            			// Type 4 slides left at 28 while right of x 547 during its first
	            			// ticks, then parks at x 750. After tick 5 it switches off sprites 0
	            			// and 2, quakes and spawns a fixed projectile.
	            			if(posX > 547 && tickCount <= 6) {
	            				velX = -28;
	            				velY = 5;
	            			} else {
	            				velX = 0;
	            				velY = 0;
	            				posX = 750;
	            			}
	            			if(tickCount > 5) {
	            				game.sprites[2].active = false;
	            				game.sprites[0].active = false;
	            				game.startQuake(-1, 3, -1, 5);
	            				Projectile.spawnProjectile(368, 14, 1, 22, 0, 0, 0, 15);
	            			}
	            			break;

	            		default:
	            			break;
	            		}
	            		break;

	            	default:
	            		break;
	            	}
	                break;

	            case 2:
	            	// Kind-2 end-of-animation transitions; tickCount wraps to 0 first.
	            	if(tickCount > lastFrame) {
	            		tickCount = 0;
	            		switch(actionState) {
	            		case 8:
	            		case 11:
	            		case 13:
	            		case 33:
	            			setState((byte)0);
	            			break;

	            		case 25:
	            			nextScriptStep();
	            			break;

	            		case 31:
	            		case 32:
	            			guarding = true;
	            			setState((byte)0);
	            			nextScriptStep();
	            			break;

	            		case 34:
	            			setState((byte)35);
	            			break;

	            		case 38:
	            			// Each wrap of state 38 counts one loop. After more than stats[18]
	            			// loops the actor stands, and guards if it is in sequence 2. Either
	            			// way sequence 1 restarts, which also stands the actor.
	            			if(stats[19]++ >= stats[18]) {
	            				setState((byte)0);
	            				if(pendingAction == 2)
	            					guarding = true;
	            			}
	            			switchSequence(1);
	            			break;

	            		default:
	            			break;
	            		}
	            	}
	            	debugStep = 10;
	            	frameIndex = frames[tickCount];
	            	switch(actionState) {
	            	case 9:
	            		// One frame before the end of state 9, the actor leaves play and spawns
	            		// its final projectile.
	            		if(tickCount == lastFrame - 1) {
	            			inPlay = false;
	            			Projectile.spawnProjectile(posX, posY + 20, 1, 12, 8, 0, 0, 26);
	            		}
	            		break;
	            	case 13:
	            		switch(stats[17]) {
	            		case 2:
	            			if(tickCount == 8)
	            				Bullet.spawnBullet(0, signedSpeed(10), 0, 28, posX + signedSpeed(16), (posY - 23) - 8, 1, 0, game.enemyBullets, 0);
	            			break;

	            		case 4:
	            			if(tickCount == 5) {
	            		    	int spawnType;
		            			if(facing == 1)
		            				spawnType = 35;
		            			else
		            				spawnType = 5;
	            				Bullet.spawnBulletWithSpeed(spawnType, signedSpeed(10), 28,
	            					(posX + signedSpeed(20)) - 7, posY - 10, 1, 16, game.enemyBullets, 3, facing);
	            			}
	            			break;

	            		// Type 10 fires once, on tick 1 of state 13.
	            		case 10:
	            			if(tickCount == 1)
	            				Bullet.spawnBulletWithSpeed(30, 10, 0, posX + negativeAbs(20) - 7 + 26, posY - 10 + 25, 1, 17, game.enemyBullets, 3, 0);
	            			break;
	            		default:
	            			break;
	            		}
	            		break;
	            	default:
	            		break;
	            	}
	            	debugStep = 20;
	            	// In scene 1, which skips the call below, a kind-2 actor strikes here; elsewhere
	            	// the call below strikes, once a frame and never while a dialog is open.
	            	if(Game.sceneId == 1)
	            		strike();
	            	break;
	            default:
	                break;
	            }
	            debugStep = 11111;
	            // Collision, hits and movement run only outside gameState 3 and 5 and while no
	            // overlay is shown; think() is skipped then too.
	            if(game.gameState != 3 && game.gameState != 5 && Sprite.overlay == null) {
	            	debugStep = 11110;
	            	if(Game.sceneId != 1) {
	            		strike();
	            	}
	            	debugStep = 1112;
	            	// Tentative position for this frame; landing, walls and limits adjust
	            	// prevX/prevY before they are committed.
	            	prevX = posX + velX;
	            	prevY = posY + velY;
	            	// Keeps the position before the move, so that shouldAct() can detect when a
	            	// walk crossed its target.
	            	frameW = (short) posX;
	            	Bullet hit = (Bullet)Game.findOverlap(getBorder(true), game.bulletPool);
	            	onEffectHit(getBorder(true));
	            	if(hit != null) {
	            		boolean vulnerable;
	            		switch(kind) {
	            		case 1:
	            			// Each kind ignores bullets during its own list of states; kind 2 also
	            			// ignores bullet images 1 and 3 while hurt or knocked up.
	            			vulnerable = (actionState != 14) && (actionState != 22) && (actionState != 23) && (actionState != 24);
	            			break;
	            		case 2:
	            			switch (hit.picIndex) {
	            			case 1:
	            			case 3:
	            				vulnerable = (actionState != 14) && (actionState != 3) && (actionState != 39) && (actionState != 33) && (actionState != 11) && (actionState != 22);
	            				break;
	            			default:
	            				vulnerable = (actionState != 14) && (actionState != 3) && (actionState != 39) && (actionState != 33);
	            				break;
	            			}
	            			break;
	            		default:
	            			vulnerable = false;
	            			break;
	            		}
	            		if(vulnerable) {
	            			// idleTimer counts 20 ticks after a hit. For those ticks the player's
	            			// hitbox is off: the player's blows miss and enemies' strikes skip the
	            			// player. When it expires, tick() turns the hitbox back on, restores
	            			// stats[10] to 3 and parks the timer at -1. A kill ends it at once.
	            			idleTimer = 20;
	            			game.player.hitboxDisabled = true;
	            			// A bullet whose stats[5] is 0 and whose image is 1 is spent on the
	            			// hit unless it is in state 7.
	            			switch(hit.stats[5]) {
	            			case 0:
	            				if(hit.picIndex == 1 && hit.actionState != 7)
	            					hit.active = false;
	            				break;
	            			default:
	            				break;
	            			}
	            			switch(kind) {
	            			case 1:
	            				if(actionState != 4) {
	            					// The bullet's timer is the damage and its actionState is
	            					// passed as the source; kind 1 takes no bullet damage while in
	            					// state 4.
	            					takeDamage(hit.timer, hit.actionState);
	            				}
	            				break;

	            			case 2:
	            				if(actionState != 25) {
	            					takeDamage(hit.timer, -1);
	            				}
	            				break;

	            			default:
	            				break;
	            			}
	            		}
	            	}
	            	applyHitEffects(getBorder(true));
	            	// findPlatform() returning 0 means a platform is under the actor: a kind-2
	            	// fall in state 3 ends, and a non-rising actor outside state 4 is snapped onto
	            	// platformY.
	            	if(findPlatform() == 0) {
	            		if(actionState == 3 && velY >= 0) {
	            			setState((byte)0);
	            		}

	            		if(actionState != 4 && velY >= 0)
	            			prevY = platformY;
	            	} else {
	            		platformIndex = -1;
	            		onGround = false;
	            	}
	            	if(kind != 1) {
	            		// clamp to the horizontal limits
	            		if(stats[11] != -1 && prevX <= stats[11]) {
	            			posX = prevX = stats[11];
	            		}

	            		if(stats[12] != -1 && prevX >= stats[12]) {
	            			posX = prevX = stats[12];
	            		}
	            	}
	            	debugStep = 1113;
	            	// Gravity per state, capped: kind-1 states 4 and 18 gain 2 up to 24, and state
	            	// 7 gains stats[7] up to 16; kind-2 state 3 gains 6 up to 28, and state 4
	            	// gains 4 up to 20.
	            	if(game.gameState == 9) {
	            		switch(kind) {
	            		case 1:
	            			switch (actionState) {
	            			case 4:
	            			case 18:
	            				velY += 2;
	            				if(velY >= 24) {
	            					velY = 24;
	            				}
	            				break;

	            			case 7:
	            				velY += stats[7];
	            				if(velY >= 16) {
	            					velY = 16;
	            				}
	            				break;

	            			case 22:
	            				velY++;
	            				break;

	            			case 23:
	            				velY += 3;
	            				break;

	            			default:
	            				break;
	            			}
	            			// Type 4 skips stepping and all movement below, so it moves only by
	            			// direct posX assignment.
	            			if(stats[17] != 4)
	            				tryStep();
	            			break;

	            		case 2:
	            			switch (actionState) {
	            			case 3:
	            				velY += 6;
	            				if(velY >= 28) {
	            					velY = 28;
	            				}
	            				break;

	            			case 4:
	            				velY += 4;
	            				if(velY >= 20) {
	            					velY = 20;
	            				}
	            				break;

	            			case 34:
	            				velY++;
	            				break;

	            			case 35:
	            				velY += 3;
	            				break;

	            			default:
	            				break;
	            			}
	            			break;

	            		default:
	            			break;
	            		}
	            		switch(kind) {
	            		case 1:
	            			if(stats[17] != 4) {
	            				switch(actionState) {
	            				case 4:
	            				case 18:
	            				case 22:
	            				case 23:
	            					// Airborne states resolve vertical movement first, so that a
	            					// landing settles before the horizontal move is tested.
	            					moveVertical();
	            					moveHorizontal();
	            					break;

	            				default:
	            					moveHorizontal();
	            					moveVertical();
	            					break;
	            				}
	            			}
	            			break;

	            		case 2:
	            			switch(actionState) {
	            			case 3:
	            			case 4:
	            			case 35:
	            			case 39:
	            				moveVertical();
	            				moveHorizontal();
	            				break;

	            			default:
	            				moveHorizontal();
	            				moveVertical();
	            				break;
	            			}
	            			break;

	            		default:
	            			break;
	            		}
	            		// This commits the tentative position. When gameState is not 9, the
	            		// position set above is never applied.
	            		posX = prevX;
	            		posY = prevY;
	            	}
	            	debugStep = 4000;
	            	// Runs after the position is committed, so decisions see this frame's
	            	// position.
	            	think();
	            }
	            debugStep = 5;
	            // Runs whether or not physics ran this frame, so tickCount, damage numbers and the
	            // hit window keep counting during dialogs.
	            tick();
	            debugStep = 6;
	            try
	            {
	            	// boxSizes holds two bytes per action state, and the second is the frame
	            	// height. Tiles are 16 pixels, so 20 map rows is 320 pixels. Once the top of
	            	// the frame is below that, the actor is removed, and a kind-1 actor counts as
	            	// dead, as in state 14: the defeat hook fires when it was the last one.
	            	byte frameHeight = ResourceLoader.boxSizes[picIndex][(actionState << 1) + 1]; 
	            	// fell below the bottom of the map
	            	if(posY - frameHeight >= game.mapHeight << 4)
	            	{
	            		inPlay = false;
	            		if(kind == 1 && --spawnCount <= 0)
	            			game.onBossDefeated();
	            	}
	            }
	            catch(Exception exception) { }
	            // When pauseTimer reaches zero, the shared paused flag is cleared.
	            if(pauseTimer != 0) {
	            	pauseTimer--;
	            	if(pauseTimer <= 0) {
	            		pauseTimer = 0;
	            		paused = false;
	            	}
	            }
	       } catch (Exception ex) {
	               System.out.println("update error  enemey =  ".concat(String.valueOf(String.valueOf(ex))).concat("  debug =").concat(String.valueOf(String.valueOf(debugStep))).concat(" actionState = ").concat(String.valueOf(String.valueOf(actionState))).concat(" frameCounter = ").concat(String.valueOf(String.valueOf(tickCount))).concat(" t.stat ").concat(String.valueOf(String.valueOf(frames.length - 1))));
	        }
	    }

	/**
	 * Advances the animation tick and ages each damage number: a number with timer 5 is shown for
	 * six ticks, then its slot is freed with the timer preset to 5. It also counts down the hit
	 * window described in update().
	 */
	public final void tick()
	{
		tickCount++;
		for (int i = 0; i < damageNumbers.length; i++) {
			if (damageNumbers[i][0] != 0) {
				if (damageNumbers[i][3] > 0) {
					damageNumbers[i][3] -= 1;
				} else {
					damageNumbers[i][0] = 0;
					damageNumbers[i][3] = 5;
					damageNumbers[i][4] = 0;
				}
			}
		}
		if (idleTimer > 0) {
			idleTimer--;
		} else {
			// Only the tick that brings the timer to exactly 0 turns the player's hitbox back on;
			// at -1 this branch just keeps stats[10] at 3.
			if (idleTimer == 0)
				game.player.hitboxDisabled = false;
			stats[10] = 3;
			idleTimer = -1;
		}
	}

	/**
	 * Sprites of type 7 that overlap the actor and have a nonzero state and cooldown deal that
	 * cooldown as source-2 damage, which a kind-2 actor takes without a damage number.
	 */
	private void applyHitEffects(int[] hitBox)
	{
		if (game.sprites != null) {
			for (int i = 0; i < game.sprites.length; i++) {
				if (game.sprites[i].active) {
					if (GameSprite.rectsOverlap(
							game.sprites[i].getBorder(), hitBox)) {
						switch (game.sprites[i].getType()) {
						case 7: {
							if (game.sprites[i].getState() != 0
									&& game.sprites[i].cooldown != 0) {
								takeDamage(game.sprites[i].cooldown,
										2);
							}
							break;
						}
						}
					}
				}
			}
		}
	}

	/**
	 * When tryMove(0) reports false, stepOnGround(0) scans the leading edge for a wall and pushes
	 * prevX back.
	 */
	private void moveHorizontal() {
		switch (kind) {
		case 1:
		case 2:
			if (velX != 0) {
				if (!tryMove(0)) {
					stepOnGround(0);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Kind 1: rising just moves. A falling move that reports true ends the fall by state: jumps
	 * and knock-downs advance the script (with hop handling for types 7 and 9), state 23 settles
	 * into 24, and others stand. stepOnGround(1) is reached only when velY is 0.
	 */
	private void moveVertical() {
		switch (kind) {
		case 1:
			if (velY < 0) {
				tryMove(1);
				return;
			}
			if (velY > 0) {
				if (tryMove(1)) {
					switch (actionState) {
					case 4:
					case 7:
						if (stats[16] == 0) {
							game.startQuake(-1, 1, -1, 5);
						}
						if (actionState == 7) {
							game.startQuake(-1, 1, -1, 5);
						}
						if (stats[17] == 7) {
							// Landing mode 0 hops again when the landing is within 20 pixels of y
							// 288, pushing 4 in the facing direction and up 2; after the second
							// hop the script advances. Any other mode advances on the first
							// landing.
							switch (stats[8]) {
							case 0:
								if (Math.abs(288 - posY) < 20) {
									if (facing == 0) {
										velX = -4;
										velY = -2;
										hopCount++;
									} else {
										velX = 4;
										velY = -2;
										hopCount++;
									}
								}
								if (hopCount > 1) {
									nextScriptStep();
								}
								return;
							default:
								nextScriptStep();
								return;
							}
						}
						if (stats[17] == 9) {
							switch (stats[8]) {
							case 0:
								if (Math.abs(288 - posY) < 20) {
									if (facing == 0) {
										velX = -4;
										velY = -2;
										hopCount++;
									} else {
										velX = 4;
										velY = -2;
										hopCount++;
									}
								}
								if (hopCount > 1) {
									nextScriptStep();
									return;
								}
								return;
							default:
								nextScriptStep();
								return;
							}
						}
						if (stats[17] == 4) {
							nextScriptStep();
							return;
						}
						nextScriptStep();
						return;
					case 23:
						setState((byte) 24);
						velY = 0;
						return;
					default:
						setState((byte) 0);
						return;
					}
				}
				break;
			}
			stepOnGround(1);
			return;
		// Kind 2: a falling move that reports true settles states 3, 35 and 39. Falling in another
		// state, without such a report, starts the fall state 3; states 34, 35 and 4 keep their
		// own fall. stepOnGround(1) runs when velY is 0 or negative.
		case 2:
			if (velY < 0) {
				tryMove(1);
			}
			if (velY > 0) {
				if (tryMove(1)) {
					switch (actionState) {
					case 3:
						setState((byte) 0);
						velY = 0;
						return;
					case 4:
						nextScriptStep();
						return;
					case 35:
						setState((byte) 0);
						guarding = true;
						velY = 0;
						break;
					case 39:
						dead = true;
						velY = 0;
						return;
					default:
						break;
					}
					return;
				}
				if (actionState != 3 && actionState != 34
						&& actionState != 35 && actionState != 4) {
					setState((byte) 3);
					return;
				}
				break;
			}
			stepOnGround(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 1 is the standing check: when the probe move reports false and the actor is off the
	 * ground with no controller, it starts a fall (4 for kind 1; 3 for kind 2 unless type 10 or
	 * 4). Mode 0 scans the front tile column over the body's rows and snaps prevX to the wall
	 * edge. Example: facing 1, column 12 and footOffset 10 give 192 - 10 + 1 = 183.
	 */
	private void stepOnGround(int mode)
	{
		switch (kind) {
		case 1:
			if (mode != 0) {
				if (mode == 1) {
					switch (actionState) {
					case 0:
						if (!tryMove(1)) {
							if (!onGround) {
								if (!hasController()) {
									setState((byte) 4);
								}
								break;
							}
						}
						break;
					}
				}
			} else {
				int footOffset = ResourceLoader.boxSizes[picIndex][actionState << 1]
						+ ResourceLoader.boxOffsets[picIndex][actionState << 1];
				int row;
				int[] start;
				int[] end;
				if (getFacing((byte) 0) == 1) {
					start = getAnchorPoint(2);
					end = getAnchorPoint(3);

				} else {
					start = getAnchorPoint(0);
					end = getAnchorPoint(1);
				}
				for (row = start[1] + 1; row <= end[1]; row++) {
					if (isWallTile(game.tileAt(start[0], row), this)) {
						if (getFacing((byte) 0) == 1) {
							prevX = (start[0] << 4) - footOffset
									+ 1;
						} else {
							// Facing 0 snaps past the tile's right edge. Example: column 12 and
							// footOffset 10 give 192 + 16 + 10 - 2 = 216.
							prevX = (start[0] << 4) + 16 + footOffset - 2;
						}
					}
				}
			}
			break;

		case 2:
			if (mode != 0) {
				if (mode == 1) {
					switch (actionState) {
					case 0:
					case 1:
					case 11:
					case 30:
					case 36:
						if (!tryMove(1)) {
							if (!onGround) {
								if (!hasController()) {
									if (stats[17] != 10
											&& stats[17] != 4) {
										setState((byte) 3);
									}
								}
							}
						}
					}
				}
			} else {
				int footOffset = ResourceLoader.boxSizes[picIndex][actionState << 1]
						+ ResourceLoader.boxOffsets[picIndex][actionState << 1];
				int row;
				int[] start;
				int[] end;
				if (getFacing((byte) 0) == 1) {
					start = getAnchorPoint(2);
					end = getAnchorPoint(3);
				} else {
					start = getAnchorPoint(0);
					end = getAnchorPoint(1);
				}
				for (row = start[1] + 1; row <= end[1]; row++) {
					if (isWallTile(game.tileAt(start[0], row), this)) {
						if (getFacing((byte) 0) == 1) {
							prevX = (start[0] << 4) - footOffset
									+ 1;
						} else {
							prevX = (start[0] << 4) + 16 + footOffset - 2;
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Called per part by paintFrame() after drawX is computed and before drawing, so it can nudge
	 * the draw position without touching posX.
	 */
	final void beforeDraw()
	{
		switch (kind) {
		case 1:
			break;
		case 2:
			switch (actionState) {
			case 11: {
				// jitter while hurt
				if (tickCount % 2 == 0) {
					drawX += 1;
				} else {
					drawX -= 1;
				}
				break;
			}
			default:
				return;
			}
			break;
		}
	}

	/**
	 * Moves to the next script entry and acts on it. Kind 2 reads ownScript in sequence 3 and
	 * blockLayers otherwise; kind 1 reads personScripts. At the end of a sequence it moves to a
	 * follow-up sequence or restarts.
	 */
	final void nextScriptStep() {
		switch (kind) {
		case 2: {
			actionIndex++;
			int debugStep = 0;
			try {
				debugStep = 100;
				// Sequence 3 reads from ownScript and every other sequence reads from
				// blockLayers[stats[22]], so the end-of-script test has to check the length of
				// whichever table is being stepped. Running past the end dispatches to a follow-up
				// sequence instead of reading out of bounds.
				if (pendingAction == 3
						&& actionIndex >= ownScript.length
						|| pendingAction != 3
						&& actionIndex >= ResourceLoader.blockLayers[stats[22]][pendingAction].length) {
					debugStep = 2;
					switch (pendingAction) {
					// Follow-ups: 0 goes to 3, 3 goes to 0, 4 goes to 5, and 6 goes to 3; sequence
					// 2 resumes the saved one, and every other sequence restarts from entry 0
					// through the recursive call.
					case 0:
						switchSequence(3);
						break;
					case 2:
						guarding = true;
						// This resumes the sequence that was interrupted by the grab in think(),
						// using the pendingAction and actionIndex saved there. One is taken off
						// the index because the recursive nextScriptStep() increments it again first. A
						// saved index of 4 therefore restarts at step 4, not 5.
						pendingAction = stats[2];
						actionIndex = (short) (stats[3] - 1);
						debugStep = 3;
						nextScriptStep();
						break;
					case 3:
						switchSequence(0);
						break;
					case 4:
						switchSequence(5);
						break;
					case 6:
						switchSequence(3);
						break;
					default:
						actionIndex = -1;
						debugStep = 4;
						nextScriptStep();
						break;
					}
					return;
				}
				try {
					debugStep = 10;
					scriptStep = pendingAction == 3 ? 
							ownScript[actionIndex]
								: ResourceLoader.blockLayers[stats[22]][pendingAction][actionIndex];
					// Entry codes: 39 falls with a wait limit, 100 waits scriptStep[1] counts, 101
					// sets facing, 111 sets scriptReleased, other non-negative codes are states,
					// and a negative code opens dialog |code| - 1. For example, -3 opens dialog 2.
					switch (scriptStep[0]) {
					case 39:
						animCounter = 1;
						animLimit = scriptStep[1];
						setState((byte) scriptStep[0]);
						break;

					case 100:
						animCounter = 1;
						animLimit = scriptStep[1];
						break;

					case 101:
						setFlags((byte) 0, (byte) scriptStep[1]);
						break;

		            case 111:
		            	scriptReleased = scriptStep[1] != 0;
		            	break;

					default:
						debugStep = 11;
						if (scriptStep[0] >= 0) {
							setState((byte) scriptStep[0]);
							break;
						}
						// negative entries start a script
						int dialogIndex = Math.abs(scriptStep[0]) - 1;
						game.setState((byte) 5);
						game.startDialog(dialogIndex);
						return;
					}
				} catch (Exception ex) {
					System.out
							.println("  FIND_WAY_DEMO ex ".concat(String
									.valueOf(String.valueOf(ex)))
									.concat(" ap = ").concat(String
											.valueOf(String.valueOf(actionIndex))));
				}
				return;
			} catch (Exception ex) {
				System.out.println(" ex1 = ".concat(String
						.valueOf(String.valueOf(ex))).concat(" dp ").concat(
						String.valueOf(String.valueOf(pendingAction)))
						.concat(" demoType = ").concat(
								String.valueOf(String.valueOf(stats[22])))
						.concat("  bug = ").concat(
								String.valueOf(String.valueOf(debugStep)))
						.concat(" ap = ").concat(
								String.valueOf(String.valueOf(actionIndex))));
			}
			break;
		}
		case 1: {
			actionIndex++;
			// At the end of a person script, scenes 10, 19, 31, 35 and 47 switch to the follow-up
			// in stats[21]; elsewhere the index is left at -1, so the next call replays the script
			// from entry 0.
			if(actionIndex >= ResourceLoader.personScripts[pendingAction].length)
			{
				actionIndex = -1;
				switch(Game.sceneId) 
				{
				case 10: 
				case 19: 
				case 31: 
				case 35: 
				case 47: 
					switchSequence(stats[21]);
					break;

				default:
					break;
				}
				return;
			}
			scriptStep = ResourceLoader.personScripts[pendingAction][actionIndex];
			if(scriptStep[0] >= 0)
			{
				switch(scriptStep[0])
				{
				// Codes 50 to 57 and the 100s are control steps: they set wait windows, facing,
				// cutscene state or a camera pan, and return without changing state. The AI steps
				// get fixed limits, such as 100 for 50 and 30 for 55 and 56.
				case 12:
					return;
				case 50:
					animCounter = 1;
					animLimit = 100;
					return;
				case 51:
					return;
				case 53:
					animCounter = 1;
					animLimit = 60;
					return;
				case 54:
					animCounter = 1;
					animLimit = 60;
					return;
				case 55:
				case 56:
					animCounter = 1;
					animLimit = 30;
					return;
				case 57:
					animCounter = 1;
					animLimit = 100;
					return;
				case 100:
					animCounter = 1;
					animLimit = scriptStep[1];
					return;
				case 101:
					setFlags((byte) 0, (byte) scriptStep[1]);
					return;
				case 104:
					Painter.shade = 0;
					animCounter = 1;
					animLimit = scriptStep[1];
					Game.cutscene = true;
					return;
				case 105:
					animCounter = 1;
					animLimit = scriptStep[1];
					return;
				case 106:
					// Code 106 reuses velocityX/velocityY as the camera target and
					// scrollStepX/scrollStepY as the pan step; shouldAct() finishes the step once
					// the camera reaches or crosses the target.
					velocityX = scriptStep[1];
					velocityY = scriptStep[2];
					scrollStepX = scriptStep[3];
					scrollStepY = scriptStep[4];
					Game.cutscene = true;
					return;
				case 109:
					animCounter = 1;
					animLimit = scriptStep[1];
					game.startQuake(-1, 0, -1, 7);
					return;
				case 110:
					return;
				default:
					switch(scriptStep[0])
					{
					// Move entries store target X, horizontal speed and vertical speed, and face
					// the target; types 6 and 8 keep their old values.
					case 1:
					case 3:
					case 8:
						if(stats[17] != 6 && stats[17] != 8) {
							stats[6] = scriptStep[1];
							stats[4] = scriptStep[2];
							stats[5] = scriptStep[3];
							faceTarget(stats[6]);
						}
						break;

					// Walk entry: scriptStep[3] goes to stats[23], where -1 keeps the current
					// facing so the walk runs backwards.
					case 2:
						stats[6] = scriptStep[1];
						stats[4] = scriptStep[2];
						stats[5] = 0;
						stats[23] = scriptStep[3];
						if(stats[23] != -1)
							faceTarget(stats[6]);
						break;

		            case 5:
		                animCounter = 1;
		                animLimit = scriptStep[1];
		                break;
		                
		            // Jump entry: speed, rise height, per-frame gravity (also the depth) and
		            // landing mode. The launch velocity comes from computeFallDistance() and is
		            // stored in stats[5] for setState().
		            case 7: {
		            	if(Game.sceneId == 1)
		            		animCounter = 1;
		                stats[4] = scriptStep[1];
		                short riseHeight = scriptStep[2];
		                stats[7] = scriptStep[3];
		                setDepth(stats[7]);
		                stats[5] = (short)computeFallDistance(getDepth(), riseHeight);
		                velY = stats[5];
		                stats[8] = scriptStep[4];
		                break;
		            }

					default:
						break;
					}
					// After its parameters are stored, the entry's code is entered as the state.
					setState((byte)scriptStep[0]);
					return;
				}
			}
			// negative entries start a script
			int dialogIndex = Math.abs(scriptStep[0]) - 1;
			game.dialogSpeaker = (byte)scriptStep[1];
			game.setState((byte)5);
			game.startDialog(dialogIndex);
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Applies the actor's attack box to the player using property 3, in the attacking states of
	 * each kind. Kind 1 also hits objects with 50 and kind 2 with 5, except in scene 1; kind-2
	 * states 31 and 32 grab instead.
	 */
	private void strike() {
		switch (kind) {
		case 1:
			switch (actionState) {
			case 1:
			case 4:
			case 6:
			case 7:
			case 9:
			case 13:
			case 16:
			case 18:
			case 19:
			case 25:
			case 26:
				game.attackPlayer(getCurrentAttackBorder(),
						getPropertyValue(3));
				if (Game.sceneId != 1) {
					game.hitObjects(
							getCurrentAttackBorder(), 50);
				}
				break;
			case 15:
				game.attackPlayer(getCurrentAttackBorder(),
						getPropertyValue(3));
				break;
			default:
				break;
			}
			break;
		case 2:
			int debugStep = 0;
			try {
				switch (actionState) {
				case 4:
				case 8:
				case 13:
				case 36:
					game.attackPlayer(getCurrentAttackBorder(),
							getPropertyValue(3));
					if (Game.sceneId != 1) {
						game.hitObjects(
								getCurrentAttackBorder(), 5);
					}
					debugStep = 1;
					break;

				case 31:
				case 32:
					debugStep = 3;
					game.grabPlayer(getCurrentAttackBorder());
					break;

				default:
					break;
				}
			} catch (Exception ex) {
				System.out.println("attack   ex = ".concat(String
						.valueOf(String.valueOf(ex))).concat("   bug= ")
						.concat(
								String.valueOf(String.valueOf(debugStep))));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the grab box from attackRects[stats[22]], mirrored for facing 0; see the table for a
	 * worked example. A new array is built on every call.
	 */
	final int[] getHitBox()
	{
		if (game.player.actionState != 27 && game.player.actionState != 26
				&& game.player.actionState != 28 && kind != 1) {
			int[] box = new int[4];
			if (attackRects[stats[22]] != null) {
				box[0] = posX + attackRects[stats[22]][0];
				box[1] = posY + attackRects[stats[22]][1];
				box[2] = attackRects[stats[22]][2];
				box[3] = attackRects[stats[22]][3];
				if (getFacing((byte) 0) == 0) {
					box[0] = posX - attackRects[stats[22]][0]
							- box[2];
				}
				return box;
			}
		}
		return null;
	}

	/**
	 * Paints each part of the current frame. picIndex 6 and 9 read actorLayerF, the others up to 9
	 * except 7 read actorLayerE, and the rest read actorLayerD. A part is four shorts: image id
	 * (its sign goes to quadrantOf), 1-based tile number, x offset and y offset.
	 */
	final void paintFrame(Graphics graphics)
	{
		int debugStep = 0;
		try {
			short[] frame;
			if (picIndex <= 5 || picIndex == 6 || picIndex == 8
					|| picIndex == 9) {
				if (picIndex != 6 && picIndex != 9) {
					frame = ResourceLoader.actorLayerE[picIndex][frameIndex];
				} else {
					frame = ResourceLoader.actorLayerF[picIndex][frameIndex];
				}
			} else {
				frame = ResourceLoader.actorLayerD[picIndex][frameIndex];
			}
			debugStep = 1;
			int cameraX = game.cameraX;
			int cameraY = game.cameraY;
			for (int part = 0; part < frame.length / 4; part++) {
				int partBase = part << 2;
				// Subtraction binds before the shift, so tile number -3 gives a base of (3 - 1) *
				// 4 = 8 in tileTable.
				int tileBase = Math.abs(frame[partBase + 1]) - 1 << 2;
				for (int i = 0; i < 4; i++) {
					frameRecord[i] = ResourceLoader.tileTable[picIndex][tileBase
							+ i];
				}
				// Facing 0 mirrors the part about posX by also subtracting its width from
				// frameRecord[2].
				drawX = (getFacing((byte) 0) == 1 ? posX
						+ frame[partBase + 2] - cameraX : posX
						- frame[partBase + 2] - frameRecord[2] - cameraX);
				drawY = posY + frame[partBase + 3] - cameraY;
				byte flags = quadrantOf(frame[partBase], frame[partBase + 1]);
				imageIndex = Math.abs(frame[partBase]);
				Image image;
				// Image 18 is drawn from game.images[30], not from its own slot.
				if (Math.abs(frame[partBase]) == 18) {
					image = game.images[30];
				} else {
					image = game.images[Math.abs(frame[partBase])];
				}
				debugStep = 2;
				beforeDraw();
				debugStep = 3;
				if (getFacing((byte) 0) == 1) {
					debugStep = 4;
					Painter.drawFrame(graphics, frameRecord,
							drawX, drawY, flags, image);
				} else {
					debugStep = 5;
					Painter.drawMirrored(graphics, frameRecord,
							drawX, drawY, flags, image);
				}
			}
		} catch (Exception ex) {
			System.out.println("super pain error = ".concat(String
					.valueOf(String.valueOf(ex))).concat("pic =  ").concat(
					String.valueOf(String.valueOf(picIndex))).concat(
					"imageIndex=  ").concat(
					String.valueOf(String.valueOf(imageIndex))).concat(
					"       debug = ").concat(
					String.valueOf(String.valueOf(debugStep))));
		}
	}

	/**
	 * Paints the sprite, then the floating damage numbers (except in gameState 16 or scene 1),
	 * then the alert icon. A number's y offset is t * (t - 1) for timer t: 20, 12, 6, 2, 0 and 0
	 * as t falls from 5, so each number rises and settles.
	 */
	public final void draw(Graphics graphics)
	{
		paintFrame(graphics);
		if (game.gameState != 16 && Game.sceneId != 1) {
			for (int i = 0; i < damageNumbers.length; i++) {
				if (damageNumbers[i][0] != 0) {
					Painter.drawNumber(graphics, game.digitImages[9],
							damageNumbers[i][1],
							damageNumbers[i][2]
								+ (damageNumbers[i][3]
									* (damageNumbers[i][3] - 1)),
							Painter.imageWidth(game.digitImages[9]) / 10,
							Painter.imageHeight(game.digitImages[9]),
							damageNumbers[i][4], 17);
				}
			}
		}
		if (alertActive) {
			Painter.resetClip(graphics);
			// alertFrame cycles 0 to 9, and alertFrame / 5 picks one of two icon frames 62 pixels
			// apart, so the icon alternates every five draws.
			if (game.alertFrame >= 9) {
				game.alertFrame = 0;
			} else {
				game.alertFrame++;
			}
			Painter.drawRegionFrame(graphics, game.iconFrames[14],
					game.iconFrames[15] + 62 * (game.alertFrame / 5), 31, 31,
					posX - 15 - game.cameraX, posY - 75 - game.cameraY, 0,
					game.images[47]);
			alertTimer++;
			if (alertTimer >= 60) {
				alertTimer = 0;
				alertActive = false;
				game.alertShown = false;
			}
		}
	}

	/**
	 * An effect of id 20 touching the actor deals the player's skill-2 damage at its current
	 * weapon level, as source -1.
	 */
	private void onEffectHit(int[] hitBox)
	{
		int debugStep = 0;
		try {
			debugStep = 1;
			if (game.findEffect(hitBox, 20) != null) {
				takeDamage(game.player.skillDamage[2][game.weaponLevels[2]], -1);
			}
		} catch (Exception ex) {
			System.out.println(" checkEffectHurt ex = ".concat(
					String.valueOf(String.valueOf(ex))).concat(
					" bug = ").concat(
					String.valueOf(String.valueOf(debugStep))));
		}
	}

	/**
	 * Returns true once the current script entry is finished, so the caller can call
	 * nextScriptStep(). Some kind-1 cases also snap the actor to its target and stand it. A kind-1
	 * actor standing idle is put into the entry's state here.
	 */
	final boolean shouldAct()
	{
		switch (kind) {
		case 1:
			switch (scriptStep[0]) {
			case 1:
				// A walk has arrived once x reaches the target in the facing direction; in scene 1
				// every type stops there, elsewhere types 4, 5, 6 and 9 do not.
				if (Game.sceneId == 1
						&& (getFacing((byte) 0) == 1 && posX >= stats[6]
						|| getFacing((byte) 0) == 0 && posX <= stats[6])) {
					posX = stats[6];
					setState((byte) 0);
					return true;
				}
				if (stats[17] != 4 && stats[17] != 5 && stats[17] != 6 && stats[17] != 9
						&& (getFacing((byte) 0) == 1 && posX >= stats[6]
						|| getFacing((byte) 0) == 0 && posX <= stats[6])) {
					posX = stats[6];
					setState((byte) 0);
					return true;
				}
				break;
			case 2:
				switch (stats[23]) {
				// Backwards walk (stats[23] -1): arrival is tested against the opposite facing.
				case -1:
					if (getFacing((byte) 0) == 0 && posX >= stats[6]
							|| getFacing((byte) 0) == 1 && posX <= stats[6]) {
						posX = stats[6];
						setState((byte) 0);
						return true;
					}
					break;
				default:
					if (getFacing((byte) 0) == 1 && posX >= stats[6]
							|| getFacing((byte) 0) == 0 && posX <= stats[6]) {
						posX = stats[6];
						setState((byte) 0);
						return true;
					}
					break;
				}
				break;
			case 3:
				// A rise ends at or above the target height by switching to state 5.
				if (posY <= stats[6]) {
					setState((byte) 5);
					return true;
				}
				break;
			case 4:
			case 18:
				// A fall ends once a floor tile is found under anchor 5 or the actor is grounded
				// or controlled; a rising actor never finishes.
				if (velY >= 0) {
					int[] anchor;
					int startRow = (anchor = getAnchorPoint(5))[1] - 1;
					int endRow = anchor[1];
					int column = anchor[0];
					for (int row = startRow; row <= endRow; row++) {
						if (isFloorTile(game.tileAt(column, row),
								velY)
								|| (onGround)
								|| (hasController())) {
							return true;
						}
					}
				}
				break;
			case 5:
			case 100:
			case 104:
			case 105:
				if (animCounter > animLimit) {
					return true;
				}
				break;
			case 7:
			case 19:
				if (Game.sceneId == 1 && stats[17] == 6 && posY >= 200 && animCounter > 5) {
					setState((byte) 0);
					return true;
				}
				break;
			case 8:
				switch (stats[17]) {
				case 5:
					if (posY <= scriptStep[1]) {
						velY = 0;
					}
					if (velY == 0
							&& posY <= scriptStep[1]) {
						nextScriptStep();
					}
					break;
				case 7:
					return true;
				case 8:
					if (tickCount >= frames.length - 1) {
						return true;
					}
					break;
				default:
					break;
				}
				break;
			case 10:
			case 11:
			case 110:
				break;
			case 12:
				if (posY >= 200) {
					setState((byte) 0);
					return true;
				}
				break;
			case 50:
			case 51:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				return false;
			case 106:
				// camera pan: done once the camera reaches or passes the target
				if (velocityX == game.cameraX && velocityY == game.cameraY) {
					return true;
				}
				// A non-positive product means the camera was on one side of the target last frame
				// and is now on it or past it. Example: previous 90, now 110, target 100 gives
				// -100, so x is snapped to 100.
				if (velocityX != -1 && (game.prevCameraX - velocityX)
						* (game.cameraX - velocityX) <= 0) {
					game.cameraX = velocityX;
					velocityX = -1;
					velocityY = -1;
					return true;
				}
				if (velocityY != -1 && (game.prevCameraY - velocityY)
						* (game.cameraY - velocityY) <= 0) {
					game.cameraY = velocityY;
					velocityX = -1;
					velocityY = -1;
					return true;
				}
				break;
			case 109:
				if (game.quakeFinished() && animCounter > animLimit) {
					return true;
				}
				break;
			default:
				if (tickCount >= frames.length - 1) {
					return true;
				}
				break;
			}
			// Meta codes 100, 101 and 110 are never entered as states.
			if (actionState == 0 && actionState != scriptStep[0]
					&& scriptStep[0] != 100 && scriptStep[0] != 101
					&& scriptStep[0] != 110) {
				setState((byte) scriptStep[0]);
			}
			break;
		case 2:
			// State 38's loop never completes an entry; update() leaves it by switching sequence.
			if (actionState != 38) {
				switch (scriptStep[0]) {
				case 1: {
					short targetX = scriptStep[1];
					if (posX == targetX) {
						setState((byte) 0);
						return true;
					}
					// Turns toward the target using the position before this frame's move.
					if (frameW <= targetX
							&& getFacing((byte) 0) == 0) {
						setFlags((byte) 0, (byte) 1);
					} else if (frameW >= targetX
							&& getFacing((byte) 0) == 1) {
						setFlags((byte) 0, (byte) 0);
					}
					velX = signedSpeed(velX);
					if (actionState == 0) {
						setState((byte) 1);
					}
					// Opposite signs mean this frame's move crossed the target. Example: 98 before
					// and 103 after, with target 100, gives -6, so x snaps to 100.
					if ((frameW - targetX) * (posX - targetX) < 0) {
						posX = scriptStep[1];
						setState((byte) 0);
						return true;
					}
					break;
				}
				case 25:
					break;
				case 39:
					if (dead) {
						return true;
					} else {
						return false;
					}
				case 100:
					if (animCounter > animLimit) {
						return true;
					}
					break;
				case 111:
					if (scriptReleased) {
						return true;
					}
					break;
				default:
					if (tickCount >= frames.length - 1) {
						return true;
					}
					break;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Starts sequence at its first entry; kind 2 stands first, so the entry's state is applied
	 * from rest.
	 */
	private void switchSequence(int sequence)
	{
		switch (kind) {
		case 2:
			actionIndex = -1;
			pendingAction = (short) sequence;
			setState((byte) 0);
			nextScriptStep();
			break;
		case 1:
			actionIndex = -1;
			pendingAction = (short) sequence;
			nextScriptStep();
			break;
		}
	}

	/**
	 * Applies damage from a source: 1 is a player blow, 2 a hazard sprite, -1 a bullet or effect,
	 * and other values come from a bullet. Positive damage flashes the screen, pays the player for
	 * melee blows, and puts a kind-2 actor into hurt state 11 unless it is in state 25. A floating
	 * number is recorded, and a kill clears them and starts death.
	 */
	private void takeDamage(int damage, int source)
	{
		if (damage > 0) {
			// A hit landed while the hero is in state 52 also ends the alert that alertActive shows.
			if (game.player.actionState != 52) {
				game.hitFlash = true;
			} else {
				alertActive = false;
				game.alertShown = false;
			}
			if (source == 1) {
				if (game.player.actionState != 13
						&& game.player.actionState != 54) {
					switch (game.player.type) {
					case 0: {
						switch (Player2.weaponType) {
						// Weapon 1 raises property 0 by skillLevels[1] + 1 + bonuses[4] and
						// property 1 by 3 + bonuses[2]. Example: skill 2 with zero bonuses gives
						// +3 and +3.
						case 1:
							game.player.changeProperty(0, game.skillLevels[1] + 1
									+ game.bonuses[4]);
							game.player.changeProperty(1, 3
									+ game.bonuses[2]);
							break;

						case 2:
							// Weapon 2 raises property 1 by 3 + 2 * skillLevels[2] + bonuses[2].
							// Example: skill 2 gives +7.
							game.player.changeProperty(1,
									3 + (game.skillLevels[2] << 1)
											+ game.bonuses[2]);
							break;

						default:
							game.player.changeProperty(1, 3
									+ game.bonuses[2]);

							break;
						}
						break;
					}
					}
				}
			}
			switch (kind) {
			case 1:
				break;
			case 2:
				if (actionState != 25) {
					setState((byte) 11);
				} else {
					actionState = 25;
				}
				break;
			}
		}
		// Kind 2 shows no number for hazard-sprite damage; every other hit takes the first free of
		// the 30 slots, 70 pixels above the actor on screen.
		if (source != 2 || kind == 1) {
			int slot = 0;
			int freeSlot;
			while (true) {
				if (slot >= damageNumbers.length) {
					freeSlot = -1;
					break;
				}
				if (damageNumbers[slot][0] == 0) {
					freeSlot = slot;
					break;
				}
				slot++;
			}
			effectIndex = freeSlot;
			damageNumbers[effectIndex][0] = 1;
			damageNumbers[effectIndex][1] = posX - game.cameraX;
			damageNumbers[effectIndex][2] = posY - game.cameraY - 70;
			damageNumbers[effectIndex][3] = 5;
			stats[9] = (short) damage;
			damageNumbers[effectIndex][4] = stats[9];
		}
		if(changeProperty(0, -damage) <= 0) {
			// A killed actor leaves play and its tick() stops, so its open hit window ends here,
			// and a respawn does not resume its count.
			if (idleTimer >= 0) {
				game.player.hitboxDisabled = false;
				idleTimer = -1;
			}
			// Every pending damage number is cleared, so none of them draws after the kill.
			for (int i = 0; i < damageNumbers.length; i++) {
				for (int j = 0; j < damageNumbers[i].length; j++) {
					damageNumbers[i][j] = 0;
				}
			}
			switch (kind) {
			case 1:
				setState((byte) 14);
				if (Game.sceneId != 1)
					Projectile.spawnProjectile(posX, posY + 30, 1, 15, 6, 0, 0, 13);
				break;

			case 2:
				// Type 3 kills in scene 6 advance the task checker's step count.
				if (stats[17] == 3 && Game.sceneId == 6) {
					game.taskChecker.stepCount++;
				}
				if (alertActive) {
					alertActive = false;
					game.alertShown = false;
				}
				setState((byte) 14);
				TaskChecker.unusedG++;
				attackCounter = 0;
				break;
			}
		}
		// Counts every call, including zero damage.
		game.hitCombo++;
	}

	/**
	 * Kind 1 in sequence 16 puts the player into state 57 when action 5 is reported at tick 6.
	 */
	final void updateAction(int action)
	{
		switch (kind) {
		case 1:
			switch (pendingAction) {
			case 16:
				switch (action) {
				case 5:
					switch (tickCount) {
					case 6:
						game.player.setState((byte) 57);
						break;
					}
					break;
				}
				break;
			}
			break;
		}
	}
}
