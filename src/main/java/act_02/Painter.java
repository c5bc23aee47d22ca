/*
 * Draws sprites, numbers, scaled images and screen fades on a 240x320 lcdui canvas, and supplies
 * direction and random-number helpers. Animated sprites use three parallel tables: steps gives the
 * frame index for each tick of a sequence, frameSpecs gives each frame's parts as groups of four
 * shorts, and regions gives the source rectangles those parts cut from an image. Per-slot counters
 * in cycleIndex and stepIndex are advanced by nextCycleValue and nextStep, and drawSpriteSequence
 * reads the current step without advancing it. Most drawing helpers leave the clip set, so callers
 * restore it with resetClip. The constructor must run first, because drawSpriteSequence,
 * drawFadeTransition and updateShade read the Game it stores.
 */
package act_02;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Painter {

	/**
	 * Shared by randomBelow and randomAbove.
	 */
	private static Random rng = new Random();

	/**
	 * Stored by the constructor and read for images, gameState and flags.
	 */
	private static Game   game;
	/**
	 * The last constructed Painter, and null until the constructor has run.
	 */
	private static Painter instance;
	private static byte[][] cycles;
	/**
	 * One row per sequence, giving the frame index used on each tick; a repeated entry such as 0,
	 * 0 holds a frame for two ticks.
	 */
	private static byte[][] steps;
	/**
	 * frameSpecs[sequence][frame] holds four shorts per part: two sign-carrying values, where the
	 * absolute value of the second is the 1-based region number, then the x and y offsets.
	 */
	private static short[][][] frameSpecs;
	/**
	 * Source rectangles packed as x, y, width, height, so region r starts at index r * 4.
	 */
	private static short[][] regions;
    static final int[] palette;
    static final byte[][] offsets;
    static final byte[][] spreads;
    static byte[]  emptyMarks;
    static final byte[] indexMap;
    static final byte[] buffer;
    static byte[] counts;
    /**
     * Position of each of the 20 slots in a cycles row, so a slot must be below 20.
     */
    private static int[] cycleIndex;
    /**
     * Position of each slot in a steps row, advanced only by nextStep.
     */
    private static int[] stepIndex;
    /**
     * Built on the first drawFadeTransition call that draws, then reused.
     */
    private static Image fadeImage;
    /**
     * Counts down by one for each fade frame drawn, starting from fadeWidth.
     */
    static int     fadeHeight;
    private static int     fadeWidth;
    /**
     * drawFadeTransition clears this once fadeHeight reaches 0.
     */
    static boolean fadeActive;
    /**
     * Kept between 0 and 255 by updateShade, as long as its step is at most 25.
     */
    static int     shade;
    static final String[][] storyHdr;

	static {
		String[] menuTitles = { "系统", "任务", "宠物", "状态", "技能" };
		cycles = new byte[][]{ { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 }, { 0, 0, 1, 1, 2, 2, 3, 3 }, { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4 }, { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4 }, { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6 }, { -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, -1, -1 }, { -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, -1, -1, -2, -2 }, { 0, 1, 2, 1 }, { -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, -1, -1 }, { -2, -1, 0, 1, 2, 1, 0, -1, -2 }, { -2, -1, 0, 1, 2, 1, 0, -1, -2 }, { -1, -1, 0, 0, 1, 1, 0, 0 }, { 1, 1, 0, 0, -1, -1, 0, 0 }, { 0, 0, 1, 1 }, { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 }, { -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, -1, -1, -2, -2 }, { -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, -1, -1, -2, -2 }, { -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, -1, -1, -2, -2 } };
		steps = new byte[][]{ { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11 }, { 0, 0, 1, 1, 2, 2, 3, 3 }, { 0, 1, 2, 3 }, { 0, 0, 1, 1, 2, 2, 3, 3 }, { 0, 0 }, { 0, 0, 1, 1 }, { 0, 0, 1, 1 } };
		// Sequences 2 and 6 have eight shorts per frame, meaning two parts are drawn for each
		// frame.
		frameSpecs = new short[][][]{ { { 3, 1, -9, -21 }, { 3, 2, -8, -21 }, { 3, 3, -6, -21 }, { 3, 4, -4, -21 }, { 3, 5, -6, -21 }, { 3, 6, -9, -21 }, { 3, 7, -10, -21 }, { 3, 8, -9, -21 }, { 3, 9, -6, -21 }, { 3, 10, -4, -21 }, { 3, 11, -6, -21 }, { 3, 12, -8, -21 } }, { { 5, 1, 0, 0 }, { 5, 2, 0, 0 }, { 5, 3, 0, 0 }, { 5, 4, 0, 0 } }, { { 1, 1, 0, 0, 1, 5, 15, 13 }, { 1, 2, 0, 0, 1, 5, 15, 14 }, { 1, 3, 0, 0, 1, 5, 15, 15 }, { 1, 4, 0, 0, 1, 5, 15, 14 } }, { { 10, 1, 0, 0 }, { 10, 2, 0, 0 }, { 10, 3, 0, 0 }, { 10, 4, 0, 0 } }, { { 2, 1, -6, -6 } }, { { 3, 2, -8, -16 }, { 3, 1, -11, -19 } }, { { 2, 1, 0, 0, 2, 2, 20, 0 }, { 2, 1, 0, 0, 2, 3, 20, 0 } } };
		// Sequence 0's twelve regions sit side by side in one strip, with each x equal to the
		// previous x plus its width: 0 + 18 = 18, 18 + 16 = 34, and so on.
		regions = new short[][]{ { 0, 0, 18, 21, 18, 0, 16, 21, 34, 0, 12, 21, 46, 0, 7, 21, 53, 0, 11, 21, 64, 0, 18, 21, 82, 0, 19, 21, 101, 0, 17, 21, 118, 0, 11, 21, 129, 0, 7, 21, 136, 0, 12, 21, 148, 0, 16, 21 }, { 0, 0, 130, 82, 0, 82, 130, 82, 0, 164, 130, 82, 0, 246, 130, 82 }, { 0, 0, 41, 20, 0, 20, 41, 20, 0, 40, 41, 20, 0, 60, 41, 20, 0, 80, 10, 16 }, { 0, 0, 28, 28, 28, 0, 28, 28, 56, 0, 28, 28, 84, 0, 28, 28 }, { 28, 5, 12, 12 }, { 0, 0, 22, 22, 19, 22, 16, 16 }, { 0, 0, 96, 21, 100, 0, 10, 21, 113, 0, 10, 21 } };
		short[] smallRegions = new short[]{ 0, 0, 5, 4, 6, 0, 4, 5 };
		short[][] extraSpecs = new short[][]{ { 82, 1, 0, 0 }, { 82, 2, 0, 0 } };
		byte[][] extraSteps = new byte[][]{ { 0, 0, 1, 1 }, { 0, 0, 1, 1 }, { 0, 0, 1, 1 } };
        palette = new int[]{ 0, 0x00FF0000, 0x00FFFFFF };
        offsets = new byte[][]{ { 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10, 0, 11, 0, 12, 0, 13, 0, 14, 0,
				15, 0, 16, 0, 17, 0, 18 }, { 0, -2, 0, -4, 0, -6, 0, -8, 0, -10 }, { 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6 } };
        spreads = new byte[][]{ { 0, 2, 0, 4, 0, 6, 0, 8, 0, 2, 0, 4, 0, 6, 0, 8, 0, 2, 0, 4, 0, 6, 0, 8, 0, 2, 0, 4, 0, 6, 0,
				8 }, { 0, 2, 0, 4, 0, 6 }, { 0, 1, 0, 4, 0, 7 }, { 0, 2, 0, 4, 0, 6, 0, 8, 0, 10, 0, 12 }, { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 0, 2, 0, 4 } };
        emptyMarks = new byte[]{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        indexMap = new byte[]{ 0, 19, 25, -1, -1, -1, -1, -1, -1, -1, 2, -1, -1, -1, -1, -1, -1, -1, -1, 6, -1, -1, -1, 8, -1,
				-1, -1, -1, -1, -1, -1, 11, -1, -1, -1, 14, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 18 };
        buffer = new byte[38];
        counts = new byte[]{ 2, 2, 2 };
		int[] sineTable = new int[]{ 0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923,
				3090, 3255, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 5000, 5150, 5299, 5446, 5591,
				5735, 5877, 6018, 6156, 6293, 6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771,
				7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910, 8987, 9063, 9135, 9205, 9271,
				9335, 9396, 9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876, 9902, 9925, 9945, 9961,
				9975, 9986, 9993, 9998, 10000 };
		new Random();
        cycleIndex = new int[20];
        stepIndex = new int[20];
        fadeImage = null;
        // fadeHeight starts equal to fadeWidth, so a fade lasts 20 drawn frames.
        fadeHeight = 20;
        fadeWidth = 20;
        fadeActive = false;
        storyHdr = new String[][]{ { "\u57ce\u5916\u8d3c\u5175\u56db\u8d77\uff0c", "\u56f4\u56f0\u4e5d\u4eb2\u738b\u5e9c\uff0c",
				"\u4e3a\u62a5\u6551\u547d\u4e4b\u6069\uff0c", "\u9f50\u4fca\u5357\u613f\u72ec\u81ea",
				"\u4e00\u4eba\u53bb<\u8349\u82a5", "\u6751><\u7ede\u67404\u540d",
				"\u8d3c\u5175\u5934\u76ee>\uff0c\u4ee5", "\u8868\u4f8d\u4e3b\u5fe0\u5fc3\u3002" },
				{ "\u4f20\u95fb\u706b\u72d0\u72f8\u73b0", "\u8eab\u8d64\u7130\u6d1e\uff0c\u5fc6",
				"\u8431\u683c\u683c\u5f97\u77e5\u540e", "\u5341\u5206\u597d\u5947\uff0c\u4fbf",
				"\u5077\u5077\u524d\u53bb\uff0c\u60f3", "\u8981\u5927\u5929\u773c\u754c\uff0c",
				"\u4e5d\u4eb2\u738b\u5f97\u77e5\u540e", "\u7b97\u5b9a\u662f\u592a\u5b50\u8ba1",
				"\u8c0b\uff0c\u5374\u65e0\u8ba1\u53ef", "\u65bd\uff0c\u9f50\u4fca\u5357\u633a",
				"\u8eab\u800c\u51fa\u8a93\u6b7b\u524d", "\u53bb<\u8d64\u7130\u6d1e><",
				"\u6551\u56de\u5fc6\u8431\u683c\u683c", ">" },
				{ "\u897f\u5317\u6218\u52bf\u50f5\u6301\uff0c", "\u6025\u9700\u519b\u7cae\u4f9b\u5e94\uff0c",
				"\u592a\u5b50\u4e3e\u8350\u4e5d\u738b", "\u5e9c\u4e2d\u9f50\u6559\u5934<",
				"\u4eb2\u62a4\u9556\u8f66>\uff0c\u8bf7", "\u53bb\u628a\u7cae\u8f66\u4ece<\u98de",
				"\u6c99\u5173>\u9001\u5f80\u897f\u5317\u3002" },
				{ "\u5fc6\u8431\u683c\u683c\u4e0d\u614e", "\u67d3\u4e0a\u602a\u75c5\uff0c\u60c5",
				"\u6025\u4e4b\u4e0b\u4e5d\u738b\u5e9c", "\u9053\u51fa\u9648\u5e74\u5f02\u4e8b\uff0c",
				"\u4e3a\u6551\u683c\u683c\u6027\u547d\uff0c", "\u9f50\u4fca\u5357\u524d\u53bb<\u51b0",
				"\u77f3\u5cad>\u91c7\u6458<\u8431", "\u8349>\uff0c\u633d\u6551\u683c", "\u683c\u3002" },
				{ "\u592a\u5b50\u515a\u9996\u9886\u9646", "\u5fb7\u660e\u5c61\u6b21\u732e\u8ba1",
				"\u52a0\u5bb3\u4e5d\u738b\u5e9c\uff0c", "\u4e5d\u738b\u7237\u51b3\u5b9a\u6d3e",
				"\u9f50\u4fca\u5357\u591c\u5165<", "\u653f\u738b\u5e9c>\uff0c\u6697", "\u6740\u9646\u5fb7\u660e\u3002" },
				{ "\u4e5d\u738b\u7237\u88ab\u592a\u5b50", "\u9080\u8bf7\u5171\u5546\u79d8\u4e8b\uff0c",
				"\u8fdf\u8fdf\u672a\u5f52\uff0c\u5fc6", "\u8431\u683c\u683c\u65ad\u5b9a\u4e5d",
				"\u738b\u7237\u5b9a\u906d\u52ab\u96be\uff0c", "\u9f50\u4fca\u5357\u7acb\u5373\u8d77",
				"\u8eab\u524d\u5f80<\u7ed2\u5b50", "\u6d1e>\u6551\u4e3b\u3002" },
				{ "\u5148\u7687\u75c5\u5371\uff0c\u4f17", "\u7687\u5b50\u4e3a\u4e89\u593a\u7687",
				"\u4f4d\u5404\u65bd\u5978\u8ba1\uff0c", "\u4e5d\u738b\u7237\u524d\u53bb\u69bb",
				"\u524d\u95ee\u5b89\uff0c\u5e76\u547d", "\u9f50\u4fca\u5357\u5230<\u9752",
				"\u5854\u5bfa>\u76d7\u53d6\u9057", "\u8bcf\uff0c\u4ee5\u5b89\u540e\u4e8b\u3002" },
				{ "\u91cd\u5174\u65e0\u6781\u95e8\u4e00", "\u4e8b\uff0c\u4e00\u76f4\u662f\u9f50",
				"\u4fca\u5357\u7684\u5fc3\u5934\u5927", "\u4e8b\uff0c\u4e5d\u738b\u7237\u627f",
				"\u8bfa\u82e5\u9f50\u4fca\u5357<", "\u51e4\u738b\u8c37>\u4eae\u9556",
				"\u4f1a\u80dc\u5229\uff0c\u987a\u5229", "\u6210\u4e3a\u5341\u4e09\u7701\u603b",
				"\u9556\u5934\uff0c\u4fbf\u53ef\u52a9", "\u4ed6\u5b8c\u6210\u91cd\u5174\u95e8",
				"\u6d3e\u4e4b\u4e8b\u3002" },
				{ "\u592a\u5b50\u5949\u547d\u4ee3\u66ff", "\u7687\u4e0a\u5fa1\u9a7e\u4eb2\u5f81\uff0c",
				"\u51fa\u5e08\u897f\u5317\uff0c\u800c", "\u4e5d\u738b\u7237\u8ba4\u4e3a\u8fd9",
				"\u6837\u4e00\u6765\u592a\u5b50\u72ec", "\u63fd\u519b\u6743\uff0c\u6050\u5176",
				"\u593a\u6743\u9738\u4f4d\uff0c\u7279", "\u547d\u9f50\u4fca\u5357\u5230<",
				"\u4ec1\u5fb7\u5bab>\u8ffd\u6740", "\u592a\u5b50\u3002" },
				{ "\u8ffd\u6740\u592a\u5b50\u4e00\u4e8b", "\u5df2\u7136\u8d25\u9732\uff0c\u4e5d",
				"\u738b\u7237\u51b3\u5b9a\u4e0e\u897f", "\u5317\u519b\u91cc\u5e94\u5916\u5408\uff0c",
				"\u5171\u6b7c\u592a\u5b50\u519b\u961f\uff0c", "\u5e76\u8981\u6c42\u9f50\u4fca\u5357",
				"\u4ece\u540e\u65b9<\u897f\u51c9\u5173", ">\u6f5c\u5165\uff0c\u70b9\u71c3",
				"\u592a\u5b50\u519b\u961f\u7684\u519b", "\u7cae" },
				{ "\u4e5d\u738b\u7237\u8c03\u52a8\u5341", "\u4e09\u7701\u9556\u5934\u9f50\u96c6",
				"<\u864e\u5934\u5c71>\uff0c\u6b32", "\u628a\u592a\u5b50\u519b\u961f\u7eb3",
				"\u5165\u9ebe\u4e0b\uff0c\u6d3e\u51fa", "\u9f50\u4fca\u5357\u5148\u884c\u5165",
				"\u5c71\uff0c\u5f00\u542f\u4e09\u4e2a", "\u57ce\u95e8" },
				{ "\u5927\u4e8b\u5df2\u6210\uff0c\u8bf7", "\u901f\u53bb<\u722a\u6ce5\u6d1e>",
				"\u4e0e\u7518\u5927\u4fa0\u4f1a\u5408" } };
	}

	/**
	 * Publishes the Game singleton and this object through the static fields that the static
	 * methods read.
	 */
	Painter() {
		game = Game.getInstance();
		instance = this;
	}

	static Painter getInstance() {
		return instance;
	}

	// Maps a vector to one of 40 directions of 9 degrees each, counted from the positive x axis
	static int directionOf(int dx, int dy) {
		// A zero vector gets direction 0, the same as the positive x axis.
		if (dx == 0 && dy == 0) {
			return 0;
		} else if (dx == 0) {
			// Negative dy gives 10 (90 degrees) and positive dy gives 30 (270 degrees), so angles
			// grow toward negative y.
			return dy < 0 ? 10 : 30;
		} else if (dy == 0) {
			return dx < 0 ? 20 : 0;
		} else {
			int absX = Math.abs(dx);
			int absY = Math.abs(dy);
			if (absX == absY) {
				// Equal magnitudes are exact diagonals, which are multiples of 5 steps (45
				// degrees).
				return dx > 0 ? (dy > 0 ? 35 : 5) : (dy > 0 ? 25 : 15);
			} else {
				int high;
				int low;
				// Each branch picks the 45-degree octant [low, high] that holds the angle. For
				// example, dx = 3 and dy = -1 give absX > absY with dx > 0 and dy < 0, which
				// selects 0 to 5.
				if (dx > 0) {
					if (dy > 0) {
						if (absX > absY) {
							low = 35;
							high = 40;
						} else {
							low = 30;
							high = 35;
						}
					} else if (absX > absY) {
						low = 0;
						high = 5;
					} else {
						low = 5;
						high = 10;
					}
				} else if (dy > 0) {
					if (absX > absY) {
						low = 20;
						high = 25;
					} else {
						low = 25;
						high = 30;
					}
				} else if (absX > absY) {
					low = 15;
					high = 20;
				} else {
					low = 10;
					high = 15;
				}

				// squared cosine of the angle, scaled by 4096, searched for in the squared table values
				int dxSquared = dx * dx;
				// For dx = 3 and dy = -1 this gives (9 << 12) / 10 = 3686, which is 4096 times a
				// cos² of 0.9.
				long target = (dxSquared << 12) / (dxSquared + dy * dy);
				// The search starts from the square at the low end of the octant.
				long prevSquare = ResourceLoader.cosTable[low] * ResourceLoader.cosTable[low];
				int index = low + 1;
				boolean inRange = true;

				long square;
				do {
					// Only the 35 to 40 octant gets here: index 40 wraps to entry 0, and clearing
					// inRange ends the loop after that entry.
					if (index >= 40) {
						index -= 40;
						inRange = false;
					}

					square = ResourceLoader.cosTable[index] * ResourceLoader.cosTable[index];
					if (target == square) {
						break;
					}

					// The product is zero or positive only when target lies between prevSquare and
					// square, ends included, so the loop stops at the first crossing. A target
					// equal to the quadrant's first square stops it at once.
					if ((square - target) * (target - prevSquare) >= 0L) {
						break;
					}

					++index;
					prevSquare = square;
				} while (index <= high && inRange);

				// Keeps whichever of the last two entries is closer to the target, and a tie keeps
				// the later one.
				if (Math.abs(square - target) > Math.abs(prevSquare - target)) {
					--index;
				}

				// Stepping back from a wrapped index 0 gives -1, which becomes 39.
				if (index < 0) {
					index += 40;
				}

				return index;
			}
		}
	}

	/**
	 * Shifting right without sign clears the sign bit, so the result lies in 0 to bound - 1. A
	 * bound of 0 throws ArithmeticException.
	 */
	static int randomBelow(int bound) {
		return (rng.nextInt() >>> 1) % bound;
	}

	/**
	 * Gives 10 to bound - 1, so bound must exceed 10. The first argument is not read.
	 */
	static int randomAbove(int unused, int bound) {
		return (rng.nextInt() & Integer.MAX_VALUE) % (bound - 10) + 10;
	}

	/**
	 * The first four frame entries are srcX, srcY, width and height, and the clip stays set
	 * afterwards.
	 */
	static void drawFrame(Graphics graphics, short[] frame, int x, int y, int flip, Image image) {
		drawRegionFrame(graphics, frame[0], frame[1], frame[2], frame[3], x, y, flip, image);
	}

	static void drawClipped(Graphics graphics, short[] frame, int x, int y, int flip, Image image, short[] bounds) {
		// Example: with bounds {0, 0, 100, 100}, x = 90, y = 10 and a 20x10 frame, the clip is
		// (90, 10, 10, 10), so only the left half shows.
		short[] target = { (short) x, (short) y, frame[2], frame[3] };
		// intersection of the target rectangle with the bounds rectangle
		int[] clip = { Math.max(bounds[0], target[0]), Math.max(bounds[1], target[1]),
				Math.min(bounds[0] + bounds[2], target[0] + target[2]) - Math.max(bounds[0], target[0]),
				Math.min(bounds[1] + bounds[3], target[1] + target[3]) - Math.max(bounds[1], target[1]) };
		graphics.setClip((short) clip[0], (short) clip[1], (short) clip[2], (short) clip[3]);
		switch (flip) {
			case 0:
				// Unflipped: the whole image is drawn shifted so the region at (frame[0],
				// frame[1]) lands on (x, y), and the clip hides everything else.
				graphics.drawImage(image, x - frame[0], y - frame[1], Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				// Any flip other than 0 or 1 only sets the clip and draws nothing. The clip also
				// stays set on return.
				graphics.drawRegion(image, frame[0], frame[1], frame[2], frame[3], Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
		}

	}

	static Image scaleImage(Image source, int unused, int width, int height) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		int[] sourcePixels = new int[sourceWidth * sourceHeight];
		source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int[] scaled = new int[width * height];

		for (int row = 0; row < height; ++row) {
			for (int col = 0; col < width; ++col) {
				// Nearest-neighbour sampling. With a source 100 wide and a target 50 wide, column
				// 10 reads source column 10 * 100 / 50 = 20, and rows are sampled the same way.
				int sourceIndex = col * sourceWidth / width;
				sourceIndex = row * sourceHeight / height * sourceWidth + sourceIndex;
				scaled[row * width + col] = sourcePixels[sourceIndex];
			}
		}

		// The pass below now works on the scaled pixels.
		sourcePixels = scaled;

		// white, black and transparent pixels become transparent, all others fully opaque
		for (int index = 0; index < sourcePixels.length; ++index) {
			if ((sourcePixels[index] & 16777215) != 16777215 && sourcePixels[index] >> 24 != 0 && (sourcePixels[index] & 16777215) != 0) {
				sourcePixels[index] &= 16777215;
				// Clearing alpha and then subtracting 0x01000000 gives full alpha: 0x00123456
				// becomes 0xFF123456 as an int.
				sourcePixels[index] -= 16777216;
			} else {
				sourcePixels[index] = 0;
			}
		}

		return Image.createRGBImage(sourcePixels, width, height, true);
	}

	static void drawMirrored(Graphics graphics, short[] frame, int x, int y, int flip, Image image) {
		// Swaps 0 with 1 and 2 with 3, which toggles the horizontal mirror. flip must be 0 to 3.
		byte[] mirrored = new byte[]{1, 0, 3, 2};
		drawRegionFrame(graphics, frame[0], frame[1], frame[2], frame[3], x, y, mirrored[flip], image);
	}

	static void drawRotated(Graphics graphics, short[] frame, int x, int y, int flip, Image image) {
		// Swaps 0 with 2 and 1 with 3, which toggles the vertical flip under drawRegionFrame's
		// mapping.
		byte[] rotated = new byte[]{2, 3, 0, 1};
		drawRegionFrame(graphics, frame[0], frame[1], frame[2], frame[3], x, y, rotated[flip], image);
	}

	/**
	 * flip 0 draws directly, 1 mirrors, 2 flips vertically and 3 turns 180 degrees, using the
	 * Sprite transforms below. The clip stays set afterwards, so callers reset it with
	 * resetClip.
	 */
	static void drawRegionFrame(Graphics graphics, int srcX, int srcY, int width, int height, int x, int y, int flip, Image image) {
		// The clip is the destination rectangle, which lets case 0 draw the whole image offset
		// while showing only the region.
		graphics.setClip(x, y, width, height);
		switch (flip) {
			case 0:
				graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR_ROT180, x, y, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT180, x, y, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Restores the full 240x320 screen clip.
	 */
	static void resetClip(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Fills the screen with black and leaves the current colour set to 0.
	 */
	static void clear(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
	}

	static int imageWidth(Image image) {
		return image.getWidth();
	}

	static int imageHeight(Image image) {
		return image.getHeight();
	}

	/**
	 * Returns all 20 slots of both counters to position 0.
	 */
	static void resetIndices() {
		int index = 0;

		while (index < cycleIndex.length) {
			cycleIndex[index] = 0;
			++index;
		}

		index = 0;

		while (index < stepIndex.length) {
			stepIndex[index] = 0;
			++index;
		}

	}

	/**
	 * The index advances before it is read, so the first call after a reset returns entry 1. For
	 * cycle 7, {0, 1, 2, 1}, the values go 1, 2, 1, 0, 1 and so on.
	 */
	static int nextCycleValue(int slot, int cycle) {
		if (cycleIndex[slot] >= cycles[cycle].length - 1) {
			cycleIndex[slot] = 0;
		} else {
			++cycleIndex[slot];
		}

		return cycles[cycle][cycleIndex[slot]];
	}

	/**
	 * Returns the new position, not the frame index; drawSpriteSequence looks up the frame itself.
	 */
	static int nextStep(int slot, int sequence) {
		if (stepIndex[slot] >= steps[sequence].length - 1) {
			stepIndex[slot] = 0;
		} else {
			++stepIndex[slot];
		}

		return stepIndex[slot];
	}

	/**
	 * Draws the frame at the slot's current step without advancing it. The slot's position must
	 * stay below that sequence's steps length, otherwise the lookup throws and only a message is
	 * printed.
	 */
	static void drawSpriteSequence(Graphics graphics, int x, int y, int sequence, int slot) {
		int debug = 0;

		try {
			byte frameIndex = steps[sequence][stepIndex[slot]];
			debug = 1;
			short[] parts = frameSpecs[sequence][frameIndex];
			debug = 2;

			// Each part takes four shorts, so an eight-short frame draws two parts.
			for (int part = 0; part < parts.length >> 2; ++part) {
				debug = 3;
				int base = part << 2;
				debug = 4;
				// The region number is 1-based and read through its absolute value, because the
				// sign carries the flip.
				int region = Math.abs(parts[base + 1]) - 1;
				debug = 5;
				short offsetX = parts[base + 2];
				short offsetY = parts[base + 3];
				short signX = parts[base];
				short signY = parts[base + 1];
				// the signs of the first two values select the flip
				int flip = signX >= 0 && signY >= 0 ? 0 : signX >= 0 && signY < 0 ? 1 : signX < 0 && signY >= 0 ? 2 : 3;
				debug = 6;
				Image image = null;
				// Sequences 0 and 2 leave image null.
				switch (sequence) {
					case 0:
						debug = 7;
						break;
					case 1:
						image = game.panelImages[5];
						debug = 8;
						break;
					case 3:
						image = game.iconImages[10];
						break;
					case 4:
						image = game.effectImages[1];
						break;
					case 5:
						image = game.effectImages[3];
						break;
					case 6:
						image = game.markImages[0];
						break;
					case 7:
					case 8:
					case 9:
					case 10:
						image = game.commonImages[23];
						break;
					default:
						break;
				}

				// Example: sequence 0, frame 0 is {3, 1, -9, -21}, so region 0 (0, 0, 18, 21) is
				// drawn unflipped at (x - 9, y - 21).
				drawRegionFrame(graphics, regions[sequence][region << 2], regions[sequence][(region << 2) + 1], regions[sequence][(region << 2) + 2], regions[sequence][(region << 2) + 3], x + offsetX, y + offsetY, flip, image);
				debug = 10;
			}
		} catch (Exception e) {
			// debug records the last step reached before the failure; nothing is rethrown.
			System.out.println("drawTempFrame ==== " + e + " debug === " + debug);
		}
	}

	/**
	 * While fadeActive is set, each call draws red strips along all four edges and moves them one
	 * pixel outward, until they leave the screen.
	 */
	static void drawFadeTransition(Graphics graphics) {
		if (fadeActive) {
			// In game state 176, nothing is drawn and the countdown does not advance.
			if (game.gameState == 176) {
				return;
			}

			if (fadeHeight > 0) {
				if (fadeImage == null) {
					// fadeWidth stays 20, which matches the literal 20s used as the row stride and
					// 6400 = 20 * 320.
					int[] pixels = new int[6400];

					// one row of red fading to transparent, copied to every row
					for (int row = 0; row < 320; ++row) {
						if (row == 0) {
							for (int col = 0; col < fadeWidth; ++col) {
								// Alpha falls from 255 at column 0 to 255 - 19 * 255 / 20 = 13 at
								// column 19. Red is 197, and green and blue are 0.
								pixels[col + row * 20] = (255 - col * 255 / fadeWidth & 0xff) << 24 | (197 - col * 0 / fadeWidth & 0xff) << 16
										| (0 - col * 0 / fadeWidth & 0xff) << 8 | 0 - col * 0 / fadeWidth & 0xff;
							}
						} else {
							// Repeats row 0's 20 pixels on each later row.
							System.arraycopy(pixels, 0, pixels, row * fadeWidth, 20);
						}
					}

					fadeImage = Image.createRGBImage(pixels, fadeWidth, 320, true);
				}

				graphics.setClip(0, 0, 240, 320);
				// The left strip's x goes from 0 to -19 and the right strip's from 220 to 239, so
				// both slide off screen. The top and bottom strips use the rotated 240-long region
				// the same way, and anchor 0 is taken as top-left.
				graphics.drawRegion(fadeImage, 0, 0, fadeWidth, 320, Sprite.TRANS_NONE, fadeHeight - fadeWidth, 0, 0);
				graphics.drawRegion(fadeImage, 0, 0, fadeWidth, 320, Sprite.TRANS_MIRROR, 240 - fadeHeight, 0, 0);
				graphics.drawRegion(fadeImage, 0, 0, fadeWidth, 240, Sprite.TRANS_ROT90, 0, fadeHeight - fadeWidth, 0);
				graphics.drawRegion(fadeImage, 0, 0, fadeWidth, 240, Sprite.TRANS_MIRROR_ROT90, 0, 320 - fadeHeight, 0);
				--fadeHeight;
			} else {
				// The call after the last drawn frame ends the fade and restores fadeHeight, while
				// fadeImage is kept for the next fade.
				fadeActive = false;
				fadeHeight = fadeWidth;
			}
		}

	}

	/**
	 * Brightening adds step while shade is 230 or less, and otherwise sets shade to 255. Darkening
	 * subtracts while shade is at least step, and otherwise sets shade to 0 and clears
	 * game.flags[0] and flags[3].
	 */
	static void updateShade(Graphics graphics, boolean brighten, int step) {
		if (brighten) {
			if (shade <= 230) {
				shade += step;
			} else {
				shade = 255;
			}
		} else if (shade >= step) {
			shade -= step;
		} else {
			shade = 0;
			game.flags[0] = 0;
			game.flags[3] = 0;
		}

		resetClip(graphics);
	}

	/**
	 * digits is a strip of ten cells, each digitWidth wide, and drawX starts at the rightmost
	 * digit. For align 2 with x = 10, width 6 and value 305, the 5 is drawn at 24, the 0 at 17 and
	 * the 3 at 10. Any other align puts the last digit at x.
	 */
	static final void drawNumber(Graphics graphics, Image digits, int x, int y, int digitWidth, int digitHeight, int value, int align) {
		String text = "" + value;
		int drawX = x;
		if (align == 1) {
			drawX = x + (digitWidth + 1) * text.length() / 2 - 1 - digitWidth;
		} else if (align == 2) {
			drawX = x + (digitWidth + 1) * (text.length() - 1);
		} else if (align == 3) {
			drawX = x;
		}

		// digits are drawn from the last one leftwards
		do {
			graphics.setClip(drawX, y, digitWidth, digitHeight);
			// Shifts the strip left by the digit times digitWidth, so that digit's cell lands
			// inside the clip.
			graphics.drawImage(digits, drawX - value % 10 * digitWidth, y, Graphics.TOP | Graphics.LEFT);
			value /= 10;
			drawX -= digitWidth + 1;
		} while (value != 0);

		graphics.setClip(0, 0, 240, 320);
	}
}
