package act_02;

import app.scene.Sprite;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main canvas: owns the scene's objects, runs the frame thread, and reads the keys. The other
 * classes reach it through GameSprite.game or its statics.
 */
public class Game extends Canvas implements Runnable {

	private static Game instance;
	private Twin midlet;
	private boolean running;
	private boolean paused;

	ResourceLoader loader;
	EquipUpgrade equipUpgrade;
	EventScheduler eventScheduler;
	TaskChecker taskChecker;
	MainScreen mainScreen;

	// loader flags
	static boolean needsDataLoad = true;
	/**
	 * Volatile, so a value written by another thread is seen by the frame thread's next read.
	 */
	static volatile boolean loadingDone;

	// state machine: 9 is play with physics; the front-end screens use the ids above 39
	static final byte LOGO = 40, SOUND = 41, MENU = 42, LOADING = 43, EQUIP = 44, ARM = 45, WHEEL = 46, BRIEF = 47, LEVEL = 48;
	/** The wheel's prizes, in MainScreen.itemNames order: property and amount. */
	private static final byte[][] WHEEL_PRIZES = { { 5, 30 }, { 4, 2 }, { 22, 3 }, { 6, 30 }, { 7, 1 }, { 3, 4 }, { 21, 3 }, { 18, 2 } };
	static byte gameState = LOGO;
	byte nextState = -1;
	private int timer;
	private String notice;
	private boolean continuing;
	private int pressedBit;

	// input
	private static int keyStates;
	static int key;
	static int lastKeyCode;
	boolean lockControls;

	// camera and view
	public static int cameraX;
	public static int cameraY;
	static int prevCameraX;
	static int prevCameraY;
	int screenWidth = 240;
	int screenHeight = 320;
	static int leftBound = -1;
	static int rightBound = -1;

	// map and background
	int mapWidth;
	static int mapHeight;
	short[] mapCells;
	byte[][] mapPairs;
	byte[] mapInactive;
	byte[] mapMask;
	Image spriteSheet;
	byte frameCount;
	Image[] backImages;
	short[] backStartX;
	short[] backStartY;
	short[] backShiftX;
	short[] backShiftY;
	short[] backStep;
	byte[] backModes;
	byte[] backFlags;
	short backLayout;

	// scene ids and progress
	static byte sceneId;
	byte currentSceneId;
	static int stageType;
	static int stageEvent;
	private int openingScript = -1;
	static short stageProgress;
	static int progress;
	boolean progressChanged;
	boolean levelComplete;
	static short pendingMap = -1;
	static short pendingStage = -1;
	static int stageCounter;
	static boolean trackArmed;
	static boolean playerInRange;

	// enemy waves
	static byte mapId;
	static byte layerId;
	static byte enemyId;
	static int spawnY;
	int busyCount;
	int pauseTimer;
	int sceneStep;
	static boolean sceneBusy;
	boolean sceneReady;
	static int resetA;
	static int resetB;

	// actors and objects
	public static Player2 player;
	static Npc[] demoActors = new Npc[0];
	static GameSprite[] guides = { new Projectile(), new Projectile(), new Projectile() };
	static Boss[] enemies = new Boss[0];
	Boss[] bosses = new Boss[0];
	public static Sprite[] sprites = new Sprite[0];
	static MovingSprite[] movers = new MovingSprite[0];
	static MovingSprite[] npcs = new MovingSprite[0];
	static MovingSprite[] platforms = new MovingSprite[0];
	static Trigger[] triggers = new Trigger[0];
	static Trigger[] hazards = new Trigger[0];
	static PrizeSprite[] prizes = new PrizeSprite[0];
	static Bullet[] bulletPool = new Bullet[0];
	static Bullet[] enemyBullets = new Bullet[0];
	static Projectile[] projectiles = new Projectile[0];

	// combat and HUD
	static int hitCombo;
	boolean hitFlash;
	boolean alertShown;
	int alertFrame;
	static boolean playerDead;
	static boolean grounded;
	static boolean blocked;
	static boolean crouchDisabled;
	static boolean cooldownWarning;
	static boolean energyWarning;
	static boolean lockedWarning;
	static int[] skillDelays = new int[3];
	static int[] screenEffects = new int[3];
	static int[] weaponLevels = new int[3];
	static int[] upgradeLevels = new int[4];
	static int[] weaponBonus = new int[3];
	int[] skillLevels = new int[3];
	int[] bonuses = new int[5];
	static int baseSpeed;
	static int bonusTimer;
	static int bonusFrame;
	byte[] flags = new byte[4];

	// effects, cartoons, scripts
	public boolean cartoonPending;
	static boolean cutscene;
	static byte dialogSpeaker;
	static Object[] scriptBytes = new Object[200];
	byte lastType;
	boolean nearPlayer;

	// UI screens
	int menuIndex;
	boolean upgradeActive;
	boolean showSideIcons;
	boolean showCenterIcon;
	static String[] messages;
	static String[] weaponNames;

	// images
	static Image[] images = new Image[67];
	static Image[] extraImages = new Image[42];
	Image[] bladeImages = new Image[5];
	Image[] tileImages = new Image[72];
	Image[] taskImages = new Image[14];
	Image[] panelImages = new Image[18];
	Image[] upgradeImages = new Image[7];
	Image[] shopImages = new Image[3];
	Image[] headImages = new Image[9];
	Image[] menuImages = new Image[3];
	Image[] loadingImages = new Image[1];
	Image[] tipImages = new Image[1];
	Image[] musicImages = new Image[1];
	Image[] statusBarImages = new Image[1];
	Image[] projectImages = new Image[1];
	Image[] smallGameImages = new Image[3];
	Image[] cgImages = new Image[1];
	Image[] skillIcons = new Image[1];
	Image[] confirmImages = new Image[2];
	Image[] taskIcons = new Image[1];
	Image[] buttonImages = new Image[2];
	Image[] digitImages = new Image[14];
	Image[] iconImages = new Image[11];
	Image[] effectImages = new Image[4];
	Image[] markImages = new Image[1];
	Image[] commonImages = new Image[24];
	Image backgroundImage;
	static Image bloodImage;
	int[] iconFrames = new int[16];

	// save data
	Counter stats = new Counter();
	Point checkpoint = new Point();
	Settings settings = new Settings();
	byte[] itemIds = new byte[0];
	int[] itemValues = new int[0];
	byte[] equipIds = new byte[0];
	int[] equipValues = new int[0];
	byte[] skillIds = new byte[0];
	int[] skillValues = new int[0];
	int[] statValues = new int[0];
	static byte[] eventFlags = new byte[0];
	boolean musicPlaying;
	private int quakeRow, spreadRow;
	private int quakeTimer, spreadTimer;
	private boolean reviving;
	private int warnTimer;
	private int dialogIndex;
	private boolean dialogDone = true;

	/** A saved int value. */
	static final class Counter {
		int value;
	}

	/** A saved map point. */
	static final class Point {
		short x;
		short y;
	}

	/** Saved options; mode 1 is sound on. */
	static final class Settings {
		byte mode;
	}

	/** The first-launch object: it only hands the MIDlet on, and start() builds the real canvas. */
	Game(Twin midlet) {
		// This object neither sets instance nor starts a thread.
		this.midlet = midlet;
	}

	Game() {
		instance = this;
		GameSprite.game = this;
		new Painter();
		loader = new ResourceLoader();
		equipUpgrade = new EquipUpgrade();
		eventScheduler = new EventScheduler(this);
		taskChecker = new TaskChecker(this);
		mainScreen = new MainScreen(this);
		player = new Player2();
		setFullScreenMode(true);
		// Everything is built before the thread starts, so the first tick finds it.
		running = true;
		Thread thread = new Thread(this);
		thread.start();
	}

	void start() {
		midlet.initGame();
	}

	/** Freezes the frames and pauses the music, which the next key resumes. */
	void pause() {
		paused = true;
		if (musicPlaying) {
			ResourceLoader.stopMusic(false);
		}
	}

	static Game getInstance() {
		return instance;
	}

	public void run() {
		// Paused skips the tick but not the repaint, so the pause text still shows.
		while (running) {
			long frameStart = System.currentTimeMillis();
			if (!paused) {
				tick();
			}
			repaint();
			serviceRepaints();
			// 60 ms per frame; a frame that overruns still sleeps 1 ms.
			long wait = 60 - (System.currentTimeMillis() - frameStart);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	void tick() {
		// Read and cleared first, so a press acts in one tick only; a second press before the tick
		// replaces it.
		int press = pressedBit;
		pressedBit = 0;
		timer++;
		switch (gameState) {
			case LOGO:
				// The first tick loads the front-end resources, once.
				if (timer == 1) {
					loader.loadImages(0, true);
					// Nothing in ResourceLoader loads the digit strips (Boss's damage numbers, the
					// wheel's ticket count) or the wheel's button frames.
					digitImages[9] = ResourceLoader.createImage("/res/menu/digit9");
					digitImages[13] = ResourceLoader.createImage("/res/menu/digit13");
					buttonImages[1] = ResourceLoader.createImage("/res/menu/button1");
					ResourceLoader.loadStringData();
					weaponNames = ResourceLoader.strItem;
					loader.loadOtherData(true);
					loader.loadDrawActorData(true);
				} else if (timer > 25 || press == 16) {
					menuIndex = 0;
					gameState = SOUND;
				}
				break;
			case SOUND:
				// 12 is left or right (4 | 8); either flips between the two choices.
				if ((press & 12) != 0) {
					menuIndex ^= 1;
				} else if (press == 16) {
					// Choice 0, the left button, gives mode 1, sound on.
					settings.mode = (byte) (1 - menuIndex);
					if (settings.mode == 1) {
						loader.loadImages(2, true);
						ResourceLoader.playMusic();
					}
					loader.loadImages(3, true);
					menuIndex = 0;
					gameState = MENU;
				}
				break;
			case MENU:
				menuAction(press);
				break;
			case LOADING:
				if (loadingDone) {
					buildScene();
					// The state changes once, after the briefing's pictures are in.
					if (TaskChecker.taskType > 0 && TaskChecker.taskType <= Painter.storyHdr.length) {
						ResourceLoader.setSceneImages(12, true);
						gameState = BRIEF;
					} else {
						setState((byte) 9);
					}
				}
				break;
			case BRIEF:
				if (press == 16) {
					setState((byte) 9);
				}
				break;
			case EQUIP:
			case ARM:
				// Side icons flip every 4 ticks, the centre icon every 8.
				showSideIcons = (timer & 4) != 0;
				showCenterIcon = (timer & 8) != 0;
				if (gameState == EQUIP) {
					EquipUpgrade.updateEquipLevel();
				} else {
					EquipUpgrade.updateArm();
				}
				// A held fire is passed on as well, with press 0 on the ticks after it went down.
				if (press != 0 || isKeyDown(16)) {
					if (gameState == EQUIP) {
						EquipUpgrade.handleEquipKey(press);
					} else {
						EquipUpgrade.handleArmKey(press);
					}
				}
				break;
			case WHEEL:
				spinWheel(press);
				break;
			case LEVEL:
			case 29:
				if (press == 16 || press == 8192) {
					setState((byte) 9);
				}
				break;
			case 2:
				if (press == 16 || press == 8192) {
					gameState = MENU;
					menuIndex = 0;
				}
				break;
			default:
				playTick(press);
		}
		// key holds this tick's new press for handleKeyRepeat; clearing it makes it count once.
		key = 0;
	}

	/**
	 * The lucky wheel: fire spends a ticket (property 16) to start it and stops it on a prize, which
	 * the player gets. Back leaves.
	 */
	private void spinWheel(int press) {
		// selectedOption 1 is a running spin; frameCounter moves only then.
		if (mainScreen.selectedOption == 1) {
			mainScreen.frameCounter++;
		}
		// Back leaves only while the wheel is stopped.
		if (press == 8192 && mainScreen.selectedOption != 1) {
			setState((byte) 9);
		} else if (press == 16 && mainScreen.selectedOption == 1) {
			mainScreen.selectedOption = 0;
			// Two frames per slot: frameIndex 5 is slot 2 of shuffleOrder.
			byte[] prize = WHEEL_PRIZES[mainScreen.shuffleOrder[mainScreen.frameIndex >> 1]];
			player.changeProperty(prize[0], prize[1]);
		} else if (press == 16 && player.props[16].value > 0) {
			player.changeProperty(16, -1);
			mainScreen.selectedOption = 1;
		}
	}

	/** Main menu: 0 new game, 1 continue, 2 sound on/off, 3 exit. */
	private void menuAction(int press) {
		if (press == 1) {
			// +3 rather than -1 keeps the index non-negative: up from 0 gives 3.
			menuIndex = (menuIndex + 3) % 4;
		} else if (press == 2) {
			menuIndex = (menuIndex + 1) % 4;
		} else if (press == 16) {
			notice = null;
			switch (menuIndex) {
				case 0:
					player = new Player2();
					continuing = false;
					sceneId = 1;
					startLoad(16);
					break;
				case 1:
					// On a failed read the notice shows and the menu stays.
					if (!ResourceLoader.loadSceneInfo()) {
						notice = ResourceLoader.strMenu[4];
						break;
					}
					player = new Player2();
					ResourceLoader.loadPointInfo(player);
					ResourceLoader.loadPersonInfo(player);
					// Tells buildScene to keep the loaded point.
					continuing = true;
					startLoad(0);
					break;
				case 2:
					if (musicPlaying) {
						ResourceLoader.stopMusic(true);
						settings.mode = 0;
					} else {
						loader.loadImages(2, true);
						ResourceLoader.playMusic();
						settings.mode = 1;
					}
					break;
				default:
					// The loop stops before the MIDlet is destroyed.
					running = false;
					Twin.instance.destroyApp(true);
			}
		}
	}

	private void startLoad(int mode) {
		loader.loadImages(15, true);
		// Cleared before the state changes and the load starts, so a true left by the last load
		// cannot make LOADING build the scene early.
		loadingDone = false;
		gameState = LOADING;
		ResourceLoader.startLoading(mode);
	}

	protected void paint(Graphics g) {
		// Each frame starts from a black full screen.
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		switch (gameState) {
			case LOGO:
				drawCentered(g, ResourceLoader.logoImages[0]);
				break;
			case SOUND:
				drawCentered(g, backgroundImage);
				drawText(g, ResourceLoader.strMenu[2], 120, 140, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
				drawAt(g, confirmImages[0], 60, 200, menuIndex == 0);
				drawAt(g, confirmImages[1], 180, 200, menuIndex == 1);
				break;
			case MENU:
				drawCentered(g, menuImages[0]);
				for (int i = 0; i < 4; i++) {
					drawText(g, ResourceLoader.strMenu[i], 120, 120 + i * 30, Graphics.TOP | Graphics.HCENTER,
							i == menuIndex ? 0xFFFF00 : 0xFFFFFF, 0);
				}
				if (notice != null) {
					drawText(g, notice, 120, 250, Graphics.TOP | Graphics.HCENTER, 0xFF4040, 0);
				}
				break;
			case LOADING:
				drawCentered(g, loadingImages[0]);
				drawCentered(g, tipImages[0]);
				String[] tips = ResourceLoader.strTip;
				if (tips != null && tips.length > 0) {
					drawText(g, tips[sceneId % tips.length], 120, 280, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
				}
				break;
			case EQUIP:
				equipUpgrade.paint(g);
				break;
			case ARM:
				equipUpgrade.drawState(g);
				break;
			case LEVEL:
				EquipUpgrade.drawCoinCount(g);
				break;
			case WHEEL:
				mainScreen.drawAll(g);
				break;
			case BRIEF:
				// Before the prologue the intro picture stands behind the briefing.
				drawCentered(g, sceneId == 1 ? cgImages[0] : backgroundImage);
				drawCentered(g, taskImages[0]);
				String[] story = Painter.storyHdr[TaskChecker.taskType - 1];
				for (int i = 0; i < story.length; i++) {
					drawText(g, story[i], 20, 60 + i * 22, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
				}
				break;
			case 15:
				paintScene(g);
				drawCentered(g, taskImages[11]);
				drawText(g, ResourceLoader.strOther[3], 120, 150, Graphics.TOP | Graphics.HCENTER, 0xFFFF00, 0);
				break;
			case 2:
				drawText(g, ResourceLoader.strMenu[6], 120, 150, Graphics.TOP | Graphics.HCENTER, 0xFF4040, 0);
				break;
			default:
				paintScene(g);
		}
		// The pause text goes over whatever state is drawn.
		if (paused) {
			drawText(g, ResourceLoader.strMenu[5], 120, 150, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
		}
	}

	private static void drawCentered(Graphics g, Image img) {
		if (img != null) {
			g.drawImage(img, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private static void drawAt(Graphics g, Image img, int x, int y, boolean selected) {
		if (img != null) {
			g.drawImage(img, x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (selected) {
			g.setColor(0xFFFF00);
			g.drawRect(x - 26, y - 16, 52, 32);
		}
	}

	protected void keyPressed(int keyCode) {
		// While paused any key only resumes; it is not passed on as input.
		if (paused) {
			paused = false;
			if (musicPlaying) {
				ResourceLoader.playMusic();
			}
			return;
		}
		lastKeyCode = keyCode;
		key = keyBit(keyCode);
		keyStates |= key;
		pressedBit = key;
	}

	protected void keyReleased(int keyCode) {
		// Keys that map to 0 leave keyStates as it is.
		keyStates &= ~keyBit(keyCode);
	}

	/** Game key bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 32..2048 skills, 8192 back. */
	private int keyBit(int keyCode) {
		// Number keys are matched before game actions, so 2, 8, 4, 6 and 5 always give the
		// directions and fire.
		switch (keyCode) {
			case KEY_NUM2: return 1;
			case KEY_NUM8: return 2;
			case KEY_NUM4: return 4;
			case KEY_NUM6: return 8;
			case KEY_NUM5: return 16;
			case KEY_NUM0: return 32;
			case KEY_NUM1: return 64;
			case KEY_NUM3: return 128;
			case KEY_NUM7: return 256;
			case KEY_NUM9: return 512;
			case KEY_STAR: return 1024;
			case KEY_POUND: return 2048;
			case -6:
			case -7: return 8192;
		}
		switch (getGameAction(keyCode)) {
			case UP: return 1;
			case DOWN: return 2;
			case LEFT: return 4;
			case RIGHT: return 8;
			case FIRE: return 16;
		}
		return 0;
	}

	static boolean isKeyDown(int mask) {
		return (keyStates & mask) != 0;
	}

	static InputStream openResource(Class c, String name) {
		return c.getResourceAsStream(name);
	}

	static void prepareDataLoad() {
	}

	static boolean isRunning() {
		return gameState == 9;
	}

	static boolean isBlocked() {
		return false;
	}

	static boolean isSuspended() {
		return false;
	}

	static boolean isPaused() {
		// False until the canvas that runs the frames exists.
		return instance != null && instance.paused;
	}

	static boolean shouldSkipDraw() {
		return false;
	}

	static boolean isDataReadDisabled() {
		return false;
	}

	static boolean isColoringDisabled() {
		return false;
	}

	/** Scripts and screens return to 0, which is play with physics (9). */
	static void setState(byte state) {
		gameState = state == 0 ? 9 : state;
	}

	static void switchScreen(byte state) {
		setState(state);
	}

	static void switchScreen(byte state, byte next) {
		setState(state);
		// The next state is applied at the end of playTick, after the frame's updates.
		instance.nextState = next;
	}

	// ---- map ----

	static int tileAt(int col, int row) {
		// Cells outside the map read as 0.
		if (col < 0 || row < 0 || col >= instance.mapWidth || row >= mapHeight) {
			return 0;
		}
		return instance.mapCells[row * instance.mapWidth + col];
	}

	static int toTile(int px) {
		// Tiles are 16 px; the shift floors, so -1 gives tile -1, not 0: 37 gives 2.
		return px >> 4;
	}

	static int[] getScreenRect() {
		return new int[] { cameraX, cameraY, 240, 320 };
	}

	static int[] getSceneRect() {
		return new int[] { 0, 0, instance.mapWidth << 4, mapHeight << 4 };
	}

	static boolean useSceneBounds() {
		return false;
	}

	/** Centres the view on the player, inside the map and the wave lock. */
	static void resetCamera() {
		prevCameraX = cameraX;
		prevCameraY = cameraY;
		// The player stands at the horizontal centre and 200 px down the 320 px screen.
		cameraX = player.posX - 120;
		cameraY = player.posY - 200;
		clampCamera();
	}

	private static void clampCamera() {
		if (leftBound != -1) {
			// The wave lock keeps the view 30 px inside its bounds: left 100 and right 500 allow
			// 130 to 230. The map clamp runs after it, so the map's edges win.
			cameraX = Math.max(leftBound + 30, Math.min(cameraX, rightBound - 270));
		}
		// A map 40 tiles wide limits x to 640 - 240 = 400; a map narrower than the screen pins the
		// camera at 0.
		cameraX = Math.max(0, Math.min(cameraX, (instance.mapWidth << 4) - 240));
		cameraY = Math.max(0, Math.min(cameraY, (mapHeight << 4) - 320));
	}

	/**
	 * Builds the loaded scene's objects from its tables. sceneIndex holds the scene's stage type,
	 * the player's start point, its task and the scene that follows the task.
	 */
	private void buildScene() {
		int[] info = ResourceLoader.sceneIndex;
		stageType = info != null ? info[0] : 0;
		stageEvent = info != null ? info[6] : 0;
		TaskChecker.taskType = info != null ? info[3] : 0;
		// A continued game keeps the saved point instead of the scene's start.
		if (!continuing) {
			resetLevel();
		}
		continuing = false;
		currentSceneId = sceneId;
		// The scene's opening script (-1 none) starts with play, once: Player2 marks it seen.
		openingScript = info != null && info.length > 7 && info[7] >= 0 && Painter.buffer[info[7]] == 0 ? info[7] : -1;
		player.setState((byte) 0);
		player.pendingAction = player.actionIndex = -1;
		leftBound = rightBound = -1;
		short[][] table = ResourceLoader.pathTable;
		demoActors = new Npc[table == null ? 0 : table.length];
		for (int i = 0; i < demoActors.length; i++) {
			demoActors[i] = new Npc(i);
		}
		// The scene's boss is the personTable row sceneIndex[5] names (-1 none); the rest are enemies.
		int boss = info != null && info[5] >= 0 ? 1 : 0;
		int foes = ResourceLoader.effectTable == null ? 0 : ResourceLoader.effectTable.length;
		enemies = new Boss[boss + foes];
		Boss.spawnCount = 0; // counts this scene's kind-1 actors, not those of the scenes before
		for (int i = 0; i < enemies.length; i++) {
			// The boss, if any, is enemies[0]; the others take their effectTable row, counting
			// from 0.
			enemies[i] = i < boss ? new Boss(1, info[5], 0) : new Boss(2, i - boss, 0);
		}
		bosses = new Boss[8];
		for (int i = 0; i < bosses.length; i++) {
			bosses[i] = new Boss();
		}
		hazards = makeTriggers(ResourceLoader.stepTable, 2, 0);
		Trigger[] armTriggers = makeTriggers(ResourceLoader.armTable, 3, 0);
		Trigger[] bodyTriggers = makeTriggers(ResourceLoader.bodyTable, 4, armTriggers.length);
		// The arm triggers take the front of triggers, the body triggers follow, then the track
		// rows; each Trigger keeps its row in its own table, not its place here.
		triggers = makeTriggers(ResourceLoader.trackTable, 6, armTriggers.length + bodyTriggers.length);
		// makeTriggers left the first slots null; these copies fill them.
		System.arraycopy(armTriggers, 0, triggers, 0, armTriggers.length);
		System.arraycopy(bodyTriggers, 0, triggers, armTriggers.length, bodyTriggers.length);
		table = ResourceLoader.spriteTable;
		movers = new MovingSprite[table == null ? 0 : table.length];
		for (int i = 0; i < movers.length; i++) {
			movers[i] = new MovingSprite(i, 0);
		}
		// The moving sprites are what the player rides (Player2.checkPlatforms keys them by their
		// movers index); the platformDefs rows are belts that push whoever stands on them.
		platforms = movers;
		table = ResourceLoader.platformDefs;
		npcs = new MovingSprite[table == null ? 0 : table.length];
		for (int i = 0; i < npcs.length; i++) {
			npcs[i] = new MovingSprite(i, 100);
		}
		table = ResourceLoader.objectTable;
		sprites = new Sprite[table == null ? 0 : table.length];
		for (int i = 0; i < sprites.length; i++) {
			// Column 3 is the object type: 20 a switch, 21 an organ switch, 22 a door or lift.
			switch (table[i][3]) {
				case 20: sprites[i] = new app.scene.BasicSwitch(); break;
				case 21: sprites[i] = new app.scene.OrganSwitch(); break;
				case 22: sprites[i] = new app.scene.Mover(); break;
				default: sprites[i] = new app.scene.Enemy();
			}
			sprites[i].load(i);
		}
		bulletPool = new Bullet[12];
		enemyBullets = new Bullet[24];
		// One loop fills both pools: 24 enemy bullets, and the player's 12 from the same indices.
		for (int i = 0; i < enemyBullets.length; i++) {
			enemyBullets[i] = new Bullet();
			if (i < bulletPool.length) {
				bulletPool[i] = new Bullet();
			}
		}
		projectiles = new Projectile[24];
		prizes = new PrizeSprite[12];
		// Likewise 24 projectiles and 12 prizes.
		for (int i = 0; i < projectiles.length; i++) {
			projectiles[i] = new Projectile();
			if (i < prizes.length) {
				prizes[i] = new PrizeSprite();
			}
		}
		resetCamera();
		// Saving once the scene is built makes it the point Continue returns to.
		save();
	}

	/** Keeps the scene, the player's place and the whole person. */
	private void save() {
		ResourceLoader.saveSceneInfo();
		ResourceLoader.savePointInfo(player);
		ResourceLoader.savePersonInfo(player);
	}

	/** Triggers of one kind, one per table row, in a new array with room for `before` others. */
	private static Trigger[] makeTriggers(short[][] table, int kind, int before) {
		int count = table == null ? 0 : table.length;
		Trigger[] list = new Trigger[before + count];
		for (int i = 0; i < count; i++) {
			list[before + i] = new Trigger(i, kind);
		}
		return list;
	}

	/** One frame of play, in the order the classes require (events first, camera last). */
	private void playTick(int press) {
		if (gameState == 15) {
			// A finished task: mission complete, then the scene that follows the task.
			if (timer > 40 || press == 16) {
				sceneId = (byte) ResourceLoader.sceneIndex[4];
				startLoad(sceneId == 1 ? 16 : 0);
			}
			return;
		}
		if ((gameState == 3 || gameState == 5) && press == 16) {
			// The press closes the dialog; no NPC may take it as a new request.
			finishScript();
			// Clearing both keeps the same press from reaching handleKeyRepeat or handleKeyPress
			// below.
			press = key = 0;
			// finishScript may have opened a shop screen; then this frame's play stops here.
			if (gameState != 9) {
				return;
			}
		}
		if (EquipUpgrade.paused) {
			// A soul took the experience past its threshold: the level rises and its screen shows.
			EquipUpgrade.completeUpgrade();
			gameState = LEVEL;
			return;
		}
		eventScheduler.run();
		taskChecker.checkTask();
		eventScheduler.updateEnemy();
		// Input reaches the player only in play states 9 and 0, and not while controls are locked
		// or the player is frozen.
		boolean free = !lockControls && !Player2.frozen && (gameState == 9 || gameState == 0);
		if (free && press == 1 && (player.actionState == 0 || player.actionState == 1)) {
			// Up in front of a ladder (an object of kind 12 or 17) climbs it.
			for (int i = 0; i < sprites.length; i++) {
				int k = sprites[i].getKind();
				if ((k == 12 || k == 17) && GameSprite.rectsOverlap(player.getBorder(true), sprites[i].getBorder())) {
					player.groupIndex = (byte) i;
					player.setState((byte) 18);
					// The climb takes the press, so handleKeyPress does not act on it too.
					press = 0;
					break;
				}
			}
		}
		if (free && keyStates != 0) {
			// A new press takes the place of the held keys for this tick.
			player.handleKeyRepeat(key != 0 ? key : keyStates);
		}
		if (free) {
			// Every tick, after the held keys: besides the press it reads them, and stops a walk
			// or a climb when none are held.
			player.handleKeyPress(press);
		}
		// Kept before anything moves the camera this tick.
		prevCameraX = cameraX;
		prevCameraY = cameraY;
		// A script waits while its dialog is open; fire closes it.
		boolean talking = gameState == 3 || gameState == 5;
		// Started only in state 9, and once: openingScript is -1 afterwards.
		if (openingScript >= 0 && gameState == 9) {
			player.setAction(openingScript);
			openingScript = -1;
		}
		player.update();
		if (!talking) {
			player.updateDemo();
		}
		for (int i = 0; i < demoActors.length; i++) {
			demoActors[i].update();
			// In a dialog and in stage types 4 and 16 the actors' demo moves stop; their update
			// still runs.
			if (stageType != 4 && stageType != 16 && !talking) {
				demoActors[i].updateDemo();
			}
		}
		updateAll(enemies);
		for (int i = 0; i < bosses.length; i++) {
			// The wave pool's enemies exist once spawned (stats[20] 2).
			if (bosses[i].stats[20] != 0 && bosses[i].active) {
				bosses[i].update();
			}
		}
		updateAll(sprites);
		updateAll(movers);
		updateAll(npcs);
		updateAll(triggers);
		updateAll(hazards);
		updateAll(prizes);
		updateAll(bulletPool);
		updateAll(enemyBullets);
		updateAll(projectiles);
		if (player.velocityX == -1 && player.velocityY == -1 && !cutscene) {
			// Closes half the gap each tick, truncated: a 40 px gap goes 20, 10, 5, 2, 1, and a
			// gap of 1 stays.
			cameraX += (player.posX - 120 - cameraX) / 2;
			cameraY += (player.posY - 200 - cameraY) / 2;
		}
		clampCamera();
		for (int i = 0; i < skillDelays.length; i++) {
			if (skillDelays[i] > 0) {
				skillDelays[i]--;
			}
		}
		if (quakeTimer > 0) {
			quakeTimer--;
		}
		if (spreadTimer > 0) {
			spreadTimer--;
		}
		// Any warning clears after 31 ticks, together with the others.
		if ((cooldownWarning || energyWarning || lockedWarning) && ++warnTimer > 30) {
			cooldownWarning = energyWarning = lockedWarning = false;
			warnTimer = 0;
		}
		// A lost life (event 16) sets flags[3]; the fade-out in paint clears it, then the player
		// revives and the view fades back in.
		if (flags[3] == 1) {
			reviving = true;
		} else if (reviving) {
			reviving = false;
			player.revive();
			lockControls = false;
		}
		if (nextState == 15) {
			// switchScreen(0, 15) after sceneId was set: load that scene.
			nextState = -1;
			startLoad(sceneId == 1 ? 16 : 0);
		} else if (nextState != -1) {
			// Other requested states take effect only after the whole frame's updates.
			setState(nextState);
			nextState = -1;
		}
		// Reached only on the tick state 15 is entered (the top of playTick returns in it), so the
		// 40-tick count starts here and the images load and the game saves once.
		if (gameState == 15) {
			timer = 0;
			ResourceLoader.setSceneImages(15, true);
			save();
		}
	}

	private static void updateAll(GameSprite[] list) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] != null && list[i].active) {
				list[i].update();
			}
		}
	}

	private static void drawAll(Graphics g, GameSprite[] list) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] != null && list[i].active) {
				list[i].draw(g);
			}
		}
	}

	/** The scene: background, map, objects, effects and the HUD. */
	private void paintScene(Graphics g) {
		int qx = shake(Painter.offsets[quakeRow], quakeTimer, 0) + shake(Painter.spreads[spreadRow], spreadTimer, 0);
		int qy = shake(Painter.offsets[quakeRow], quakeTimer, 1) + shake(Painter.spreads[spreadRow], spreadTimer, 1);
		// The shake moves only the world; it is undone before the fade and the HUD, which stay
		// still.
		g.translate(qx, qy);
		if (backImages != null) {
			for (int i = 0; i < backImages.length; i++) {
				if (backImages[i] != null) {
					int w = backImages[i].getWidth();
					// The layer scrolls at 1/shift of the camera and repeats every image width:
					// camera 300, shift 2 and width 100 start it 50 px left of backStartX, and
					// copies follow until the screen's right edge.
					int x = backStartX[i] - (cameraX / backShiftX[i]) % w;
					for (; x < 240; x += w) {
						g.drawImage(backImages[i], x, backStartY[i], Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		drawMap(g);
		drawAll(g, npcs);
		drawAll(g, movers);
		drawAll(g, sprites);
		drawAll(g, hazards);
		drawAll(g, triggers);
		drawAll(g, demoActors);
		// A Boss that dies or leaves clears inPlay and stops updating, so it is no longer drawn.
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].active && enemies[i].inPlay) {
				enemies[i].draw(g);
			}
		}
		for (int i = 0; i < bosses.length; i++) {
			// Wave enemies are drawn under the same test that updates them, plus inPlay.
			if (bosses[i].stats[20] != 0 && bosses[i].active && bosses[i].inPlay) {
				bosses[i].draw(g);
			}
		}
		drawAll(g, prizes);
		player.draw(g);
		drawAll(g, bulletPool);
		drawAll(g, enemyBullets);
		drawAll(g, projectiles);
		g.translate(-qx, -qy);
		Painter.resetClip(g);
		if (Painter.fadeActive) {
			Painter.drawFadeTransition(g);
		}
		if (hitFlash) {
			// A blow that lands (Boss.takeDamage) flashes the screen for one frame.
			hitFlash = false;
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
		}
		if (flags[3] == 1) {
			// The shade moves 16 per painted frame: one way while flags[3] is set, then back until
			// it reaches 255.
			Painter.updateShade(g, false, 16);
		} else if (Painter.shade < 255) {
			Painter.updateShade(g, true, 16);
		}
		drawHud(g);
		if ((gameState == 3 || gameState == 5) && ResourceLoader.strDialog != null) {
			g.setColor(0x202040);
			g.fillRect(4, 236, 232, 80);
			// The modulo keeps a speaker id beyond the head list in range.
			if (headImages[dialogSpeaker % headImages.length] != null) {
				g.drawImage(headImages[dialogSpeaker % headImages.length], 8, 240, Graphics.TOP | Graphics.LEFT);
			}
			String[] lines = ResourceLoader.strDialog;
			drawText(g, lines[dialogIndex % lines.length], 60, 250, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
		}
	}

	/**
	 * mapPairs is the picture layer, one pair per cell: a frame of the scene sheet counted from 1 (0
	 * is empty) and its flip.
	 */
	private void drawMap(Graphics g) {
		if (spriteSheet == null || mapPairs == null || frameCount <= 0) {
			return;
		}
		int c0 = cameraX >> 4, r0 = cameraY >> 4;
		// 21 rows and 16 columns of 16 px (336 by 256) cover the 240 by 320 view even when the
		// camera sits mid-tile.
		for (int r = r0; r <= r0 + 20 && r < mapHeight; r++) {
			for (int c = c0; c <= c0 + 15 && c < mapWidth; c++) {
				int i = r * mapWidth + c;
				// The cell's byte is read unsigned, less one, so 0 gives -1 (empty) and frames run
				// 0 to 254; cells past the end of mapPairs are empty too.
				int frame = i < mapPairs.length ? (mapPairs[i][0] & 0xFF) - 1 : -1;
				if (frame >= 0) {
					// % binds before <<, so the source is column frame % frameCount and row frame
					// / frameCount, each times 16: with frameCount 8, frame 19 sits at (48, 32).
					Painter.drawRegionFrame(g, frame % frameCount << 4, frame / frameCount << 4, 16, 16,
							(c << 4) - cameraX, (r << 4) - cameraY, mapPairs[i][1], spriteSheet);
				}
			}
		}
		Painter.resetClip(g);
	}

	/** HP and MP bars, lives, gold, combo and the skill cool-downs. */
	private void drawHud(Graphics g) {
		if (statusBarImages[0] != null) {
			g.drawImage(statusBarImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		bar(g, 4, 0, 0xE02020);
		bar(g, 12, 1, 0x2040E0);
		drawText(g, "x" + player.props[2].value, 90, 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
		drawText(g, String.valueOf(player.props[6].value), 210, 2, Graphics.TOP | Graphics.RIGHT, 0xFFFF00, 0);
		if (hitCombo > 1) {
			drawText(g, hitCombo + " HIT", 236, 40, Graphics.TOP | Graphics.RIGHT, 0xFFA000, 0);
		}
		for (int i = 0; i < skillDelays.length; i++) {
			g.setColor(skillDelays[i] > 0 ? 0x606060 : 0x40C040);
			g.fillRect(160 + i * 14, 304, 12, 12);
		}
		String[] warnTexts = ResourceLoader.strOther;
		boolean[] warn = { cooldownWarning, energyWarning, lockedWarning };
		for (int i = 0; i < warn.length; i++) {
			if (warn[i] && warnTexts != null && warnTexts.length > i) {
				// All warnings share one spot, so a later one covers an earlier.
				drawText(g, warnTexts[i], 120, 60, Graphics.TOP | Graphics.HCENTER, 0xFF4040, 0);
			}
		}
	}

	private void bar(Graphics g, int y, int prop, int color) {
		BoundedCounter c = player.props[prop];
		g.setColor(0x303030);
		g.fillRect(4, y, 80, 6);
		g.setColor(color);
		// Multiplying first keeps the fraction: 30 of 120 fills 20 of 80 px. A max of 0 draws an
		// empty bar.
		g.fillRect(4, y, c.max > 0 ? 80 * c.value / c.max : 0, 6);
	}

	void refresh() {
	}

	/** Parallax: layer i scrolls at 1/(i+2) of the camera; layout is the layers' top. */
	void setupBackground(int layout) {
		for (int i = 0; i < backImages.length; i++) {
			// Layer 0 scrolls at 1/2 of the camera, layer 1 at 1/3; the shift and start arrays
			// must be as long as backImages.
			backShiftX[i] = (short) (i + 2);
			backStartY[i] = (short) layout;
		}
	}

	void reloadScene() {
	}

	void resetSprites() {
	}

	/** Puts the player at the scene's start point: a new scene, or a life lost. */
	static void resetLevel() {
		int[] info = ResourceLoader.sceneIndex;
		if (info != null) {
			// prev is set too, so the jump is not taken as motion from the old place.
			player.posX = player.prevX = info[1];
			player.posY = player.prevY = info[2];
		}
	}

	void setProgress(int newProgress, int newStageProgress) {
		progress = newProgress;
		stageProgress = (short) newStageProgress;
		progressChanged = true;
	}

	/** The follow-up wave of a cleared zone: its track row, layer and height, then spawn it. */
	void spawnAt(int next, int layer, int y) {
		// The wave's data is in the statics before event 22 is queued.
		mapId = (byte) next;
		layerId = (byte) layer;
		spawnY = y;
		EventScheduler.enqueue(22, 0, 0);
	}

	void spawnEffect(int a, int b) {
	}

	static void autoScroll() {
		cameraX += 2;
	}

	// ---- pools and queries ----

	static GameSprite findInactive(GameSprite[] pool) {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] != null && !pool[i].active) {
				return pool[i];
			}
		}
		// Null when every slot is in use; callers must cope, as dropItem does.
		return null;
	}

	static GameSprite findOverlap(int[] box, GameSprite[] arr) {
		for (int i = 0; i < arr.length; i++) {
			// The first match in array order wins.
			if (arr[i] != null && arr[i].active && GameSprite.rectsOverlap(box, arr[i].getBorder())) {
				return arr[i];
			}
		}
		return null;
	}

	static MovingSprite findPlatform(int[] footBox) {
		return (MovingSprite) findOverlap(footBox, platforms);
	}

	static Projectile findEffect(int[] box, int subType) {
		for (int i = 0; i < projectiles.length; i++) {
			Projectile p = projectiles[i];
			if (p != null && p.active && p.subType == subType && GameSprite.rectsOverlap(box, p.getBorder())) {
				return p;
			}
		}
		return null;
	}

	static boolean intersects(int[] a, int[] b) {
		return GameSprite.rectsOverlap(a, b);
	}

	static boolean canInteract(int[] box) {
		return false;
	}

	static void touchArea(int[] box) {
	}

	static void touchItems(int[] box) {
	}

	// ---- combat ----

	/** A hit on a level object latches it and adds to its strength; four opens a switch. */
	static void attackObjects(int[] box) {
		for (int i = 0; box != null && i < sprites.length; i++) {
			Sprite sprite = sprites[i];
			if (sprite.active && GameSprite.rectsOverlap(box, sprite.getHitBox())) {
				sprite.setActive(true);
				// Strength stops at 4.
				sprite.setStrength(Math.min(4, sprite.getStrength() + 1));
			}
		}
	}

	/** The player's blow: every enemy it reaches that can be interrupted takes it. */
	static void attackEnemies(int[] box) {
		attackList(box, enemies);
		attackList(box, instance.bosses);
	}

	private static void attackList(int[] box, Boss[] list) {
		for (int i = 0; box != null && list != null && i < list.length; i++) {
			Boss boss = list[i];
			// canInterrupt is asked last, only of a living boss in play that the blow overlaps.
			if (boss != null && boss.active && boss.inPlay && !boss.isDead() && GameSprite.rectsOverlap(box, boss.getBorder(true)) && boss.canInterrupt()) {
				boss.attack();
			}
		}
	}

	/** An enemy's blow: it hurts the player unless the player is out of reach or already reeling. */
	void attackPlayer(int[] box, int damage) {
		int state = player.actionState;
		// State 11 and the grabbed states 26 to 28 take no damage.
		if (box != null && !player.hitboxDisabled && state != 11 && (state < 26 || state > 28)
				&& GameSprite.rectsOverlap(box, player.getBorder(true))) {
			player.hurt(damage);
		}
	}

	void hitObjects(int[] box, int damage) {
		attackObjects(box);
	}

	/** A grab holds the player in the grabbed states 26-28. */
	void grabPlayer(int[] box) {
		int state = player.actionState;
		// A grabbed player is not grabbed again.
		if (box != null && !player.hitboxDisabled && (state < 26 || state > 28)
				&& GameSprite.rectsOverlap(box, player.getBorder(true))) {
			player.setState((byte) 26);
		}
	}

	/**
	 * Drops a prize from the pool. Coins (type 1), once touched, fly to the HUD's box (reward 2,
	 * which only PrizeSprite.endAction's type 1 moves on); the rest, souls among them, home in
	 * (reward 1), where PrizeSprite pays them out.
	 */
	void dropItem(int x, int y, int itemType) {
		PrizeSprite p = (PrizeSprite) findInactive(prizes);
		if (p != null) {
			p.spawn(x, y, itemType, itemType == 1 ? 2 : 1);
		}
	}

	void onBossDefeated() {
		TaskChecker.taskDone = true;
	}

	static void resetCombo() {
		hitCombo = 0;
	}

	// ---- effects, cartoons, scripts ----

	/**
	 * Shakes the view by the (x, y) pairs of a Painter.offsets row and of a Painter.spreads row, each
	 * up to its end index; -1 is no row.
	 */
	static void startQuake(int offsetRow, int spreadRow, int offsetEnd, int spreadEnd) {
		if (offsetRow >= 0) {
			instance.quakeRow = offsetRow;
			// Two bytes per tick: an end index of 9 gives 5 ticks.
			instance.quakeTimer = (offsetEnd + 1) / 2;
		}
		if (spreadRow >= 0) {
			instance.spreadRow = spreadRow;
			instance.spreadTimer = (spreadEnd + 1) / 2;
		}
	}

	/** The view's shift along an axis (0 x, 1 y) while a shake has ticks left. */
	private static int shake(byte[] pairs, int timer, int axis) {
		// The row's (x, y) pairs are read as the timer counts down: with 10 bytes and 3 ticks
		// left, x is byte 6 and y byte 7. The row's length must be even, or the y read can pass
		// its end.
		return timer > 0 ? pairs[(timer << 1) % pairs.length + axis] : 0;
	}

	boolean quakeFinished() {
		return quakeTimer == 0 && spreadTimer == 0;
	}

	/** A switch's cut-scene, id -1 for none: it leads to the transition it names. */
	public void startCartoon(int id, int action, int index) {
		if (id != -1) {
			playCartoon(action, id, index);
		}
	}

	/** A switch's action is the event it sends (23 mover, 25 npc, 26 sprite) with its index. */
	public void runTransition(int action, int index) {
		EventScheduler.enqueue(action, index, 0);
	}

	/** No cut-scene pictures ship (CgInfor is never read), so a cut-scene is its transition. */
	static void playCartoon(int action, int cartoonId, int index) {
		instance.runTransition(action, index);
	}

	static void startDialog(int index) {
		instance.dialogIndex = index;
		instance.dialogDone = false;
	}

	/** Closes the dialog box and returns to play. */
	static void finishScript() {
		instance.dialogDone = true;
		setState((byte) 9);
		// The town's shop scripts (Npc types 7, 8 and 9) open the wheel and the upgrade screens.
		int fromEnd = scriptBytes.length - instance.dialogIndex;
		if (sceneId == 0 && (fromEnd == 23 || fromEnd == 25 || fromEnd == 26)) {
			EquipUpgrade.reset();
			instance.mainScreen.selectedOption = -1;
			ResourceLoader.setSceneImages(fromEnd == 23 ? 14 : 20, true);
			gameState = fromEnd == 23 ? WHEEL : fromEnd == 25 ? EQUIP : ARM;
		}
	}

	static boolean isDialogDone() {
		return instance.dialogDone;
	}

	// ---- UI call-backs ----

	/** The upgrade screens' panel (EquipUpgrade fills it first): its border. */
	void drawBackdrop(Graphics g) {
		drawFrame(g, 30, 36, 180, 249, 0);
	}

	/** The title band across the top of the panel. */
	void drawTitle(Graphics g, int id) {
		g.setColor(0x2c3a33);
		g.fillRect(31, 37, 178, 14);
	}

	/** A gold border, as round the item portrait. */
	void drawFrame(Graphics g, int x, int y, int w, int h, int style) {
		g.setColor(0xf3d50a);
		// MIDP drawRect covers width + 1 by height + 1 pixels; one less keeps the border inside w
		// by h.
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** The level screen's panel. */
	void drawPanelAt(Graphics g, int x, int y) {
		g.setColor(0x6b7d73);
		g.fillRect(x, y, 240 - 2 * x, 80);
		drawFrame(g, x, y, 240 - 2 * x, 80, 0);
	}

	static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
		// The outline is the text drawn one pixel off in four directions, with the colour drawn
		// over it.
		g.setColor(outline);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
}
