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
	private Thread thread;
	private boolean running;
	private boolean paused;

	ResourceLoader loader;
	Painter painter;
	EquipUpgrade equipUpgrade;
	EventScheduler eventScheduler;
	TaskChecker taskChecker;
	MainScreen mainScreen;

	// loader flags
	static boolean needsDataLoad = true;
	static volatile boolean loadingDone;

	// state machine: 9 is play with physics
	static byte gameState;
	byte nextState = -1;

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
	static GameSprite[] guides = new GameSprite[0];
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
	static Object[] scriptBytes = new Object[0];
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
		this.midlet = midlet;
	}

	Game() {
		instance = this;
		GameSprite.game = this;
		painter = new Painter();
		loader = new ResourceLoader();
		equipUpgrade = new EquipUpgrade();
		eventScheduler = new EventScheduler(this);
		taskChecker = new TaskChecker(this);
		mainScreen = new MainScreen(this);
		player = new Player2();
		setFullScreenMode(true);
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	void start() {
		midlet.initGame();
	}

	void pause() {
		paused = true;
	}

	static Game getInstance() {
		return instance;
	}

	public void run() {
		while (running) {
			long t = System.currentTimeMillis();
			if (!paused) {
				tick();
			}
			repaint();
			serviceRepaints();
			long wait = 60 - (System.currentTimeMillis() - t);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	void tick() {
	}

	protected void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
	}

	protected void keyPressed(int keyCode) {
		lastKeyCode = keyCode;
		key = keyBit(keyCode);
		keyStates |= key;
	}

	protected void keyReleased(int keyCode) {
		keyStates &= ~keyBit(keyCode);
	}

	/** Game key bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 32..2048 skills, 8192 back. */
	private int keyBit(int keyCode) {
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

	static void setState(byte s) {
		gameState = s;
	}

	static void switchScreen(byte s) {
		setState(s);
	}

	static void switchScreen(byte s, byte next) {
		setState(s);
		instance.nextState = next;
	}

	// ---- map ----

	static int tileAt(int col, int row) {
		Game g = instance;
		if (col < 0 || row < 0 || col >= g.mapWidth || row >= mapHeight) {
			return 0;
		}
		return g.mapCells[row * g.mapWidth + col];
	}

	static int toTile(int px) {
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

	static void resetCamera() {
	}

	void refresh() {
	}

	void setupBackground(int layout) {
	}

	void reloadScene() {
	}

	void resetSprites() {
	}

	static void resetLevel() {
	}

	void setProgress(int a, int b) {
	}

	void spawnAt(int next, int layer, int y) {
	}

	void spawnEffect(int a, int b) {
	}

	static void autoScroll() {
	}

	// ---- pools and queries ----

	static GameSprite findInactive(GameSprite[] pool) {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] != null && !pool[i].active) {
				return pool[i];
			}
		}
		return null;
	}

	static GameSprite findOverlap(int[] box, GameSprite[] arr) {
		for (int i = 0; i < arr.length; i++) {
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

	static void attackObjects(int[] box) {
	}

	static void attackEnemies(int[] box) {
	}

	void attackPlayer(int[] box, int damage) {
	}

	void hitObjects(int[] box, int damage) {
	}

	void grabPlayer(int[] box) {
	}

	void dropItem(int x, int y, int itemType) {
	}

	void onBossDefeated() {
	}

	static void resetCombo() {
	}

	// ---- effects, cartoons, scripts ----

	static void startQuake(int offsetRow, int spreadRow, int offsetEnd, int spreadEnd) {
	}

	boolean quakeFinished() {
		return true;
	}

	public void startCartoon(int id, int action, int param) {
	}

	public void runTransition(int action, int param) {
	}

	static void playCartoon(int action, int cartoonId, int index) {
	}

	static void startDialog(int index) {
	}

	static void finishScript() {
	}

	static boolean isDialogDone() {
		return true;
	}

	// ---- UI call-backs ----

	void drawBackdrop(Graphics g) {
	}

	void drawTitle(Graphics g, int id) {
	}

	void drawFrame(Graphics g, int x, int y, int w, int h, int style) {
	}

	void drawPanelAt(Graphics g, int x, int y) {
	}

	static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
		g.setColor(outline);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
}
