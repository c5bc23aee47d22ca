/*
 * Holds the shared state and rules for an on-screen character built on GameSprite: property
 * counters, frame selection, drawing each frame from parts, body and attack boxes, and collision
 * with map tiles. changeFrame picks a frame sequence for an action state and sets frameIndex;
 * paintFrame then draws each part of that frame relative to the camera. getBorder and
 * getAttackBorder read box tables indexed by picIndex and actionState. tryMove and tryStep turn
 * box corners into tiles through getAnchorPoint, test them with isWallTile and isFloorTile, and
 * snap prevX or prevY. updateDemo drives subclass behaviour through the abstract hooks and scrolls
 * the shared camera on the static game.
 */
package act_02;

import app.scene.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply the four abstract hooks, which updateDemo, setAction and the wall resolvers
 * call.
 */
public abstract class Actor extends GameSprite {

	/**
	 * Bit 0 is the horizontal direction: 1 draws unmirrored, adds box offsets and makes
	 * signedSpeed positive. setFlags keeps bit 1.
	 */
	public byte facing;
	short[] scriptStep;
	/**
	 * Selects the attack table row used by getCurrentAttackBorder.
	 */
	byte attackType;
	/**
	 * Once nonzero, updateDemo adds one to animCounter each call until it passes animLimit, then
	 * clears both. With counter 1 and limit 3, it reads 2, 3 and 4 after three calls and is
	 * cleared on the fourth.
	 */
	short animCounter;
	short animLimit;
	byte kind;
	byte type;
	/**
	 * If velocityX and velocityY are both -1, updateDemo leaves the camera alone. Any other value
	 * makes it add scrollStepX and scrollStepY to the camera on each call.
	 */
	short velocityX;
	short velocityY;
	short scrollStepX;
	short scrollStepY;//camera move speed
	/**
	 * Indexed by property id, with one counter per propertyTable row.
	 */
	BoundedCounter[] props;
	/**
	 * Each row is {id, starting value, maximum}, and the row index equals its id, so after
	 * applyProperties props[i].spare == i.
	 */
	static final short[][] propertyTable = { { 0, 200, 200 }, { 1, 0, 100 }, { 2, 1, 11 }, { 3, 4, 50 },
			{ 4, 4, 100 }, { 5, 0, 9999 }, { 6, 0, 9999 }, { 7, 1, 100 }, { 8, 0, 4 }, { 9, 0, 0 }, { 10, 0, 0 },
			{ 11, 0, 0 }, { 12, 0, 0 }, { 13, 0, 0 }, { 14, 0, 0 }, { 15, 0, 0 }, { 16, 2, 0 }, { 17, 0, 0 },
			{ 18, 0, 0 }, { 19, 5, 20 }, { 20, 0, 9999 }, { 21, 2, 9999 }, { 22, 2, 9999 }, { 23, 2, 9999 },
			{ 24, 2, 9999 } };
	/**
	 * A value of -1 makes updateDemo return at once.
	 */
	short pendingAction;
	short actionIndex;
	boolean inPlay;
	byte stunTimer;
	/**
	 * The index in game.sprites of the one sprite that isNearEdge tests.
	 */
	byte groupIndex;
	/**
	 * When true, getAttackBorder returns null.
	 */
	boolean hitboxDisabled;
	private Sprite stageSprite;
	/**
	 * While set, this actor is the controller's listener. setController and releaseController keep
	 * both sides paired.
	 */
	MovingSprite controller;
	int tick;
	int extraX = -1;
	int extraY = -1;
	int extraValue;

	/**
	 * Scratch rectangle for the part being drawn, reused for every part. [2] is its width and [3]
	 * its height.
	 */
	private short[] frameRect;

	/**
	 * Velocities of -1 turn off camera scrolling. The constructor only allocates props, so each
	 * slot must be given a BoundedCounter before applyProperties or changeProperty use it.
	 */
	Actor() {
		controller = null;
		velocityX = -1;
		velocityY = -1;
		groupIndex = 0;
		hitboxDisabled = false;
		props = new BoundedCounter[Actor.propertyTable.length];
		frameRect = new short[4];
		tickCount = 0;
		inPlay = true;
		visible = true;
		active = true;
	}

	/**
	 * Resets every counter to its table row. It throws NullPointerException if any props slot is
	 * still empty.
	 */
	final void applyProperties() {
		for (int i = 0; i < Actor.propertyTable.length; ++i) {
			final BoundedCounter counter = this.props[i];
			counter.spare = Actor.propertyTable[i][0];
			counter.value = Actor.propertyTable[i][1];
			counter.max = Actor.propertyTable[i][2];
		}
	}

	/**
	 * Tiles -1, -2 and 0 block sideways movement. Bosses and other sprites get the same test.
	 */
	static boolean isWallTile(final int tile, final GameSprite gameSprite) {
		if (gameSprite instanceof Boss) {
			return tile == -1 || tile == -2 || tile == 0;
		}
		return tile == -1 || tile == -2 || tile == 0;
	}

	/**
	 * Returns the counter's new value. For ids 0 and 2, a result of 0 or less from addClamped
	 * comes back as -1. Ids 3 and up are accepted only if some counter from index 3 carries that
	 * id in spare, and -1 is returned otherwise. Any exception, such as an id past the array, is
	 * logged and gives 0.
	 */
	final int changeProperty(final int id, final int amount) {
		try {
			switch (id) {
				case 0: {
					final int result;
					if ((result = this.props[id].addClamped(amount)) <= 0) {
						return -1;
					}
					return result;
				}
				case 1: {
					return this.props[id].addNonNegative(amount);
				}
				case 2: {
					final int result;
					if ((result = this.props[id].addClamped(amount)) <= 0) {
						return -1;
					}
					return result;
				}
				default: {
					for (int i = 3; i < Actor.propertyTable.length; ++i) {
						if (this.props[i].spare == id) {
							return this.props[id].addNonNegative(amount);
						}
					}
					return -1;
				}
			}
		} catch (Exception ex) {
			System.out.println("changeProperty =  " + ex);
			return 0;
		}
	}

	/**
	 * An out-of-range id or empty slot is logged and reads as 0.
	 */
	final int getPropertyValue(final int id) {
		try {
			return this.props[id].value;
		} catch (Exception ex) {
			System.out.println("getProValue error ex = " + ex);
			return 0;
		}
	}

	final int getPrimaryLimit(final int id) {
		return this.props[0].max;
	}

	/**
	 * The value is cast to short and not checked against the counter's max.
	 */
	final void setProperty(final int id, final int value) {
		this.props[id].value = (short) value;
	}

	final void raiseLimit(final int id, final int amount) {
		this.props[0].max += 20;
	}

	/**
	 * Sets the action state and loads that action's frame sequence, restarting at its first frame.
	 * A -1 entry in the mapping array means the action uses its own number as the sequence index.
	 * step records the last step reached, so the error message shows which lookup failed.
	 */
	final void changeFrame(final int action, final byte[] sequenceMap)// 根据动作更新image和frame
	{

		int sequence = 0;
		int step = 0;
		try {
			// actionState is set before the lookups, so it stays changed even when a later step
			// throws and is logged.
			this.actionState = (byte) action;
			step = 1;
			if ((sequence = sequenceMap[action]) == -1) {
				sequence = action;
			}
			step = 20;
			this.frames = ResourceLoader.auxLayer[this.picIndex][sequence];

			// Restarting tickCount at 0 makes frameIndex and the per-tick attack box lookups begin
			// at the sequence's first frame.
			this.tickCount = 0;
			step = 3;
			this.frameIndex = this.frames[this.tickCount];// 根据第一次索引记录 得到序列帧合集frames中的编号
		} catch (Exception ex) {
			System.out.println(" changeFrame = " + ex + " type ==== " + this.type + "   , debug = " + step + " ac = " + action
					+ " trueActionList= " + sequence
					+ " pic = " + this.picIndex + "  ,  frameIndex  = " + this.frameIndex);
		}
	}

	/**
	 * Action states 11, 13, 14, 22, 54 and 55, or any nonzero stunTimer, count as busy.
	 */
	final boolean isIdle()//判断是否空闲状态
	{
		if (this.actionState == 14 || this.actionState == 22 || this.actionState == 13 || this.actionState == 54
				|| this.actionState == 55
				|| this.actionState == 11 || this.stunTimer != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Each frame is an array of four shorts per part. The parts are the signed image id, the
	 * signed part-rectangle number, the x offset and the y offset. Player graphics (picIndex 0)
	 * read actorLayerC, picIndex 10 reads actorLayerB, and the rest read actorLayerA.
	 */
	void paintFrame(final Graphics graphics) {
		int step = 0;
		try {
			short[] parts = null;
			step = 1;
			if (this.picIndex == 0) {
				switch (this.type) {
					case 0: {
						step = 111;
						parts = ResourceLoader.actorLayerC[this.picIndex][this.frameIndex];
						break;
					}
					case 18:
					case 19: {
						parts = ResourceLoader.actorLayerC[this.picIndex][this.frameIndex];
						break;
					}
				}
			} else {
				step = 2;
				if (this.picIndex == 10) {
					parts = ResourceLoader.actorLayerB[this.picIndex][this.frameIndex];
				} else {
					parts = ResourceLoader.actorLayerA[this.picIndex][this.frameIndex];
				}
			}
			step = 3;// get the array of frame

			final int scrollX = game.cameraX;
			final int scrollY = game.cameraY;
			// These track the union of all part rectangles on screen. unionLeft and unionTop start at the
			// screen size (240 by 320) and unionRight and unionBottom start at 0, so the mins and maxes can only
			// move inward from those values.
			int record = 0;
			int unionLeft = 240;
			int unionTop = 320;
			int unionRight = 0;
			int unionBottom = 0;
			step = 4;
			for (int i = 0; i < parts.length / 4; ++i) {
				step = 5;
				final int partBase = i << 2;// i*4

				// The rectangle number is 1-based and four entries wide. For an entry of -3, abs
				// gives 3, minus 1 is 2, and shifting gives tileBase 8, so entries 8 to 11 are
				// read.
				final int tileBase = Math.abs(parts[partBase + 1]) - 1 << 2;// (tile number - 1) * 4
				for (int j = 0; j < 4; ++j) {
					if (this.picIndex == 0) {
						this.frameRect[j] = ResourceLoader.playerPartRects[this.picIndex][tileBase + j];
					} else {
						this.frameRect[j] = ResourceLoader.partRects[this.picIndex][tileBase + j];
					}
				}
				step = 6;

				// Facing left mirrors the offset and subtracts the width. With posX 100, offset
				// 10, width 20 and camera 0, the part spans 110 to 130 facing right and 70 to 90
				// facing left, mirrored about x 100.
				this.drawX = (this.facing & 0x1) == 0x1 ? (this.posX + parts[partBase + 2] - scrollX)
						: (this.posX - parts[partBase + 2] - this.frameRect[2] - scrollX);

				this.drawY = this.posY + parts[partBase + 3] - scrollY;

				if (unionLeft > this.drawX) {
					unionLeft = this.drawX;
				}
				if (unionTop > this.drawY) {
					unionTop = this.drawY;
				}
				if (this.drawX + this.frameRect[2] > unionRight) {
					unionRight = this.drawX + this.frameRect[2];
				}
				if (this.drawY + this.frameRect[3] > unionBottom) {
					unionBottom = this.drawY + this.frameRect[3];
				}
				// The flip code comes from the signs of the first two entries, and the image id is
				// the first entry's absolute value.
				final byte flip = quadrantOf(parts[partBase], parts[partBase + 1]);
				this.imageIndex = Math.abs(parts[partBase]);

				step = 7;
				final Image image = findImage(this.imageIndex);
				step = 8;
				this.beforeDraw();
				step = 9;
				record = 0;
				if ((this.facing & 0x1) == 1) {
					Painter.drawFrame(graphics, this.frameRect, this.drawX, this.drawY,
							flip, image);
				} else {
					Painter.drawMirrored(graphics, this.frameRect, this.drawX, this.drawY,
							flip, image);
				}
				// Record 0 keeps the position and facing at the last drawn part. getFrameFlag and
				// the scaled pass below read it.
				this.lastPosition[record][0] = this.posX;
				this.lastPosition[record][1] = this.posY;
				this.lastPosition[record][3] = this.facing;

				step = 10;

			}

			// For player frame 56, the whole frame is drawn again into an offscreen image the size
			// of the union box and shown scaled. offsetTable is read at (tickCount - 2) * 2 for
			// the target width and height, so tickCount must be 2 to 8 for its seven pairs. For
			// example, tickCount 3 reads indices 2 and 3, giving 66 by 85.
			if (this.picIndex == 0 && this.frameIndex == 56) {

				final int[] union = this.bounds = new int[] { unionLeft, unionTop, unionRight - unionLeft, unionBottom - unionTop };
				{
					final byte scaledWidth = this.offsetTable[this.tickCount - 2 << 1];
					final byte scaledHeight = this.offsetTable[(this.tickCount - 2 << 1) + 1];

					record = 0;
					final Image offscreen = Image.createImage(union[2], union[3]);
					// Moving the recorded position by the union origin draws parts relative to the
					// offscreen image's corner. Lines below add it back.
					this.lastPosition[record][0] -= union[0];
					this.lastPosition[record][1] -= union[1];
					final Graphics offscreenGraphics = offscreen.getGraphics();

					final short[] offscreenParts = ResourceLoader.actorLayerC[this.picIndex][this.frameIndex];
					final int offscreenScrollX = game.cameraX;
					final int offscreenScrollY = game.cameraY;
					int k = 0;
					while (k < offscreenParts.length / 4) {
						final int partBase = k << 2;
						final int tileBase = Math.abs(offscreenParts[partBase + 1]) - 1 << 2;
						for (int l = 0; l < 4; ++l) {
							if (this.picIndex == 0) {
								this.frameRect[l] = ResourceLoader.playerPartRects[this.picIndex][tileBase + l];
							} else {
								this.frameRect[l] = ResourceLoader.partRects[this.picIndex][tileBase + l];
							}
						}

						if (this.getFrameFlag((byte) 0, 0) == 1) {
							// Direction comes from the facing recorded during the main pass, not
							// the current field.
							this.drawX = this.lastPosition[0][0] + offscreenParts[partBase + 2] - offscreenScrollX;
						} else {
							this.drawX = this.lastPosition[0][0] - offscreenParts[partBase + 2] - this.frameRect[2]
									- offscreenScrollX;
						}
						this.drawY = this.lastPosition[0][1] + offscreenParts[partBase + 3] - offscreenScrollY;
						final byte flip = quadrantOf(offscreenParts[partBase], offscreenParts[partBase + 1]);
						this.imageIndex = Math.abs(offscreenParts[partBase]);
						final Image image = findImage(this.imageIndex);
						this.beforeDraw();
						if (this.getFrameFlag((byte) 0, 0) == 1) {
							Painter.drawFrame(offscreenGraphics, this.frameRect, this.drawX, this.drawY,
									flip, image);
						} else {
							Painter.drawMirrored(offscreenGraphics, this.frameRect, this.drawX, this.drawY,
									flip, image);
						}
						++k;
					}
					this.lastPosition[0][0] += union[0];
					this.lastPosition[0][1] += union[1];

					final Image scaled = Painter.scaleImage(offscreen, 0, scaledWidth, scaledHeight);
					// The clip is widened to the full 240 by 320 screen so the enlarged image is
					// not cut off.
					graphics.setClip(0, 0, 240, 320);

					// The scaled image is centred horizontally over the union and its bottom stays
					// on the union's bottom. A 40 by 50 union scaled to 66 by 85 is drawn 13
					// pixels further left and 35 higher.
					graphics.drawImage(scaled, union[0] - (scaledWidth - union[2] >> 1),
							union[1] - (scaledHeight - union[3]), Graphics.TOP | Graphics.LEFT);
				}
			}
		} catch (Exception ex2) {
			System.out.println("paint error ex " + ex2 + ", debug  " + step + "     ,  pic  = " + this.picIndex
					+ "     ,  frameIndex =  " + this.frameIndex + "    ,    imageIndex = " + this.imageIndex);
		}

	}

	/**
	 * Width and height pairs used by the frame 56 scaling, one pair per tick.
	 */
	private byte[] offsetTable = { 54, 69, 66, 85, 78, 101, 90, 117, 78, 101, 66, 85, 54, 69 };
	/**
	 * Union box {x, y, w, h} from the last frame 56 draw.
	 */
	private int[] bounds;
	private int imageIndex;

	/**
	 * Image 1 is replaced by a coloured variant when weaponType is 1 or 2. Image 100 uses
	 * comboReady[0] - 1, so combo values 0 and 1 both select bladeImages[0]. A null result is
	 * logged and returned.
	 */
	private static Image findImage(final int imageId) {
		Image image = null;
		switch (imageId) {
			case 1: {
				switch (Player2.weaponType) {
					case 1: {
						image = ResourceLoader.colorImage;
						break;
					}
					case 2: {
						image = ResourceLoader.colorImageB;
						break;
					}
					default: {
						image = game.images[imageId];
						break;
					}
				}
				break;
			}
			case 100: {
				if (Player2.comboReady[0] != 0) {
					image = game.bladeImages[Player2.comboReady[0] - 1];
					break;
				}
				image = game.bladeImages[Player2.comboReady[0]];
				break;
			}
			default: {
				image = game.images[imageId];
				break;
			}
		}
		if (image != null) {
			return image;
		}
		System.out.println("findImage error = ex = " + imageId + " SP = " + (Game.sceneId + 1));
		return null;
	}

	/**
	 * Only the facing bit recorded at the last draw matters. The arguments are used only to pick
	 * the record (the first is ignored), and record 0 is the only one that exists.
	 */
	private byte getFrameFlag(final byte unused, final int record) {
		return (byte) (this.lastPosition[record][3] & 0x1);
	}

	public void draw(final Graphics graphics) {
		this.paintFrame(graphics);
	}

	/**
	 * Called by updateDemo when shouldAct is true, and at once by setAction.
	 */
	abstract void nextScriptStep();

	/**
	 * Called on every updateDemo with the current actionIndex.
	 */
	abstract void updateAction(final int action);

	abstract boolean shouldAct();

	/**
	 * Called by the wall and fall resolvers with the new action state, for example 0 after
	 * landing.
	 */
	abstract void setState(final byte action);

	public final int[] getBorder() {
		return null;
	}

	/**
	 * Order per call is script step, action update, animation counter, then camera. Saving
	 * prevCamera first keeps the last camera step readable. Exceptions are logged with the last
	 * step reached.
	 */
	final void updateDemo() {
		int step = 0;
		try {
			step = 1;
			if (this.pendingAction == -1) {
				return;
			}
			final boolean shouldAct = this.shouldAct();
			step = 2;
			if (shouldAct) {
				step = 3;
				this.nextScriptStep();
			}
			step = 4;
			this.updateAction(this.actionIndex);
			step = 5;
			if (this.animCounter != 0)
			{
				if (this.animCounter++ > this.animLimit) {
					this.animCounter = 0;
					this.animLimit = 0;
				}
			}
			if (this.velocityX != -1 || this.velocityY != -1) {
				game.prevCameraX = game.cameraX;
				game.prevCameraY = game.cameraY;
				game.cameraX += this.scrollStepX;
				game.cameraY += this.scrollStepY;
			}
		} catch (Exception ex) {
			System.out.println(" updateDemo = " + ex + " bug = " + step);
		}

	}

	/**
	 * Draws a filled ellipse just above the feet. Types 18 and 1 get a 74 by 10 ellipse spanning x
	 * - 37 to x + 37, and others get a 26 by 6 one spanning x - 15 to x + 11. The clip is reset
	 * before and after.
	 */
	final void drawShadow(final Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		if (this.type != 18 && this.type != 1) {
			graphics.setColor(3881787);
			graphics.fillArc(this.posX - game.cameraX - 15, this.posY - game.cameraY - 6, 26, 6, 0, 360);
		} else {
			graphics.setColor(3881787);
			graphics.fillArc(this.posX - game.cameraX - 37, this.posY - game.cameraY - 6, 74, 10, 0, 360);
		}
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Kinds 0 and 1 both give 0, and any other kind gives -1.
	 */
	final byte getKind(final byte unused) {
		switch (this.kind) {
			case 0: {
				return 0;
			}
			case 1: {
				return 0;
			}
		}
		return -1;
	}

	final void moveBy(final int dx, final int dy) {
		this.posX += dx;
		this.posY += dy;
	}

	/**
	 * Returns the body box {x, y, w, h} with y at the top (feet minus height). previous selects the
	 * previous position instead of the current one. Facing left mirrors the x offset and subtracts
	 * the width. Type 18 uses Player2.knockbackOffsets instead of the per-action table.
	 */
	public final int[] getBorder(final boolean previous) {
		try {
			final int x = previous ? this.prevX : this.posX;
			final int y = previous ? this.prevY : this.posY;
			// Box tables hold two bytes per action state: width, or x offset, at actionState * 2
			// and height at actionState * 2 + 1. Facing left with offset 4 and width 20 gives
			// offsetX -24, so the box spans x - 24 to x - 4, mirroring x + 4 to x + 24.
			int offsetX = (this.facing & 0x1) == 1 ? ResourceLoader.boxOffsets[this.picIndex][this.actionState << 1]
					: (-(ResourceLoader.boxSizes[this.picIndex][this.actionState << 1]
							+ ResourceLoader.boxOffsets[this.picIndex][this.actionState << 1]));

			final int[] border = new int[] { x + offsetX,
					y - ResourceLoader.boxSizes[this.picIndex][(this.actionState << 1) + 1],
					ResourceLoader.boxSizes[this.picIndex][this.actionState << 1],
					ResourceLoader.boxSizes[this.picIndex][(this.actionState << 1) + 1] };
			if (this.type != 18) {
				return border;
			}
			offsetX = ((this.facing & 0x1) == 1) ? Player2.knockbackOffsets[0]
					: -(Player2.knockbackOffsets[0] + Player2.knockbackOffsets[2]);
			return new int[] { x + offsetX, y - Player2.knockbackOffsets[3], Player2.knockbackOffsets[2],
					Player2.knockbackOffsets[3] };
		} catch (Exception ex) {
			System.out
					.println("getborder  ex" + ex + "    pic  = " + this.picIndex + "    ,   actionState = "
							+ this.actionState);
			return null;
		}
	}

	/**
	 * reach is the box width plus its x offset. The actor is pushed reach away from the wall edge wallX, or
	 * past wallX plus the wall width wallWidth, and the horizontal speed is stopped.
	 */
	public final void resolveWallX(final int wallX, final int wallY, final int wallWidth, final int mode) {
		final int reach = ResourceLoader.boxSizes[this.picIndex][this.actionState << 1]
				+ ResourceLoader.boxOffsets[this.picIndex][this.actionState << 1];
		// Mode 1 has three cases. When the feet are within 2 pixels of wallY, the actor is pushed
		// back from prevX. When the feet are more than 3 below, it is pushed out sideways.
		// Otherwise, when it was below the wall before, it is placed at wallY + 1.
		if (mode == 1) {
			if (this.posY - 2 < wallY && this.posY + 2 > wallY) {
				if (this.prevX < wallX) {
					this.prevX = this.posX = this.prevX - reach;
					this.setState((byte) 3);
				}
			} else if (this.posY - 3 > wallY) {
				if (this.frameW <= wallX) {
					this.prevX = this.posX = wallX - reach;
					this.velX = 0;
				}
			} else if (this.prevY > wallY) {
				this.prevY = this.posY = wallY + 1;
				this.velY = 0;
				if (this.actionState == 3 || this.actionState == 15) {
					this.setState((byte) 0);
				}
			}
		} else {
			// When moving down with feet at or above wallY, the actor lands just below it. A
			// sideways push then needs feet at least 2 below wallY and a nonzero velX.
			if (this.velY > 0 && this.posY <= wallY) {
				this.prevY = this.posY = wallY + 1;
				this.setState((byte) 0);
			}
			if (this.posY < wallY + 2 || this.velX == 0) {
				return;
			}
			if (this.frameW <= wallX) {
				this.prevX = this.posX = wallX - reach;
				this.velX = 0;
			} else {
				this.prevX = this.posX = wallX + wallWidth + reach;
				this.velX = 0;
			}
		}

	}

	public final void resolveWallY(final int wallX, final int wallY, final int wallWidth, final int wallHeight) {
		final int reach = ResourceLoader.boxSizes[this.picIndex][this.actionState << 1]
				+ ResourceLoader.boxOffsets[this.picIndex][this.actionState << 1];
		// States 3 and 15 land on the wall top. State 1 is pushed to whichever side frameW lies
		// on, but only when frameH is below the wall's middle row. For wallY 100 and height 32,
		// that row is 84.
		switch (this.actionState) {
			case 3:
			case 15: {
				// Lands the actor on the surface at wallY - wallHeight, one pixel below that edge.
				this.prevY = this.posY = wallY - wallHeight + 1;
				this.velY = 0;
				this.setState((byte) 0);
				break;
			}
			case 1: {
				if (this.frameW > wallX && this.frameH > wallY - wallHeight / 2) {
					this.prevX = this.posX = wallX + wallWidth + reach;
					this.velX = 0;
					break;
				}
				if (this.frameW < wallX && this.frameH > wallY - wallHeight / 2) {
					this.prevX = this.posX = wallX - reach - wallWidth;
					this.velX = 0;
					break;
				}
				break;
			}
		}
	}

	public final void resolveFallY(final int wallX, final int wallY, final int wallWidth, final int wallHeight) {
		final int reach = ResourceLoader.boxSizes[this.picIndex][this.actionState << 1]
				+ ResourceLoader.boxOffsets[this.picIndex][this.actionState << 1];
		// States 3, 4, 11 and 15 land. State 1 uses the same sideways push as resolveWallY.
		switch (this.actionState) {
			case 3:
			case 4:
			case 11:
			case 15: {
				this.prevY = this.posY = wallY - wallHeight + 5;
				// the allowed distance 5;
				this.velY = 0;
				this.setState((byte) 0);
				break;
			}
			case 1: {
				if (this.frameW > wallX && this.frameH > wallY - wallHeight / 2) {
					this.prevX = this.posX = wallX + wallWidth + reach;
					this.velX = 0;
					break;
				}
				if (this.frameW < wallX && this.frameH > wallY - wallHeight / 2) {
					this.prevX = this.posX = wallX - reach - wallWidth;
					this.velX = 0;
					break;
				}
				break;
			}
		}
	}

	/**
	 * attackIndex maps an attack type and action state to a sequence, or -1 for none. animBytes
	 * gives the box number for each tick, or -1. animTiles gives {dx, dy, w, h}, with dy added to
	 * the feet y. It returns null when there is no table, the hitbox is off, or there is no box
	 * this tick, and errors are logged and give null.
	 */
	final int[] getAttackBorder(final int attackType) {
		int step = 0;
		try {
			if (ResourceLoader.attackIndex == null || this.hitboxDisabled) {
				return null;
			}
			step = 1;
			final byte sequence = ResourceLoader.attackIndex[attackType][this.actionState];
			step = 2;

			if (sequence == -1 || ResourceLoader.animBytes[attackType][sequence][this.tickCount] == -1) {
				return null;
			}
			step = 3;

			final int[] border = new int[4];
			final byte box = ResourceLoader.animBytes[attackType][sequence][this.tickCount];

			step = 4;
			border[0] = this.posX + ResourceLoader.animTiles[attackType][box][0];
			step = 5;
			border[1] = this.posY + ResourceLoader.animTiles[attackType][box][1];
			step = 6;
			border[2] = ResourceLoader.animTiles[attackType][box][2];
			border[3] = ResourceLoader.animTiles[attackType][box][3];
			if ((this.facing & 0x1) == 0) {
				step = 7;
				border[0] = this.posX - ResourceLoader.animTiles[attackType][box][0] - border[2];
			}
			step = 8;
			return border;
		} catch (Exception ex) {
			System.out.println("getActorAttackBorder error  =  " + ex + ",type = " + attackType + "     ,     debug   = "
					+ step + "     actionState  = " + actionState);
			return null;
		}

	}

	/**
	 * Same lookup as getAttackBorder but for the attackType field. It ignores hitboxDisabled and
	 * has no exception guard.
	 */
	final int[] getCurrentAttackBorder() {
		if (ResourceLoader.attackIndex == null) {
			return null;
		}
		final byte sequence = ResourceLoader.attackIndex[this.attackType][this.actionState];
		if (sequence == -1) {
			return null;
		}
		if (ResourceLoader.animBytes[this.attackType][sequence][this.tickCount] == -1) {
			return null;
		}
		final int[] border = new int[4];
		final byte box = ResourceLoader.animBytes[this.attackType][sequence][this.tickCount];
		border[0] = this.posX + ResourceLoader.animTiles[this.attackType][box][0];
		border[1] = this.posY + ResourceLoader.animTiles[this.attackType][box][1];
		border[2] = ResourceLoader.animTiles[this.attackType][box][2];
		border[3] = ResourceLoader.animTiles[this.attackType][box][3];
		if ((this.facing & 0x1) == 0) {
			border[0] = this.posX - ResourceLoader.animTiles[this.attackType][box][0] - border[2];
		}
		return border;
	}

	final int[] getAnchorPoint(final int point) {
		// Scene 55 measures from the current position and every other scene from the previous one.
		// A null border from getBorder makes the corner cases throw.
		final int[] border = (Game.sceneId == 55) ? this.getBorder(false) : this.getBorder(true);
		int x = 0;
		int y = 0;
		switch (point) {
			case 0: {
				x = border[0];
				y = border[1];
				break;
			}
			// Bottom corners use height - 1 so the point stays inside the box.
			case 1: {
				x = border[0];
				y = border[1] + border[3] - 1;
				break;
			}
			case 2: {
				x = border[0] + border[2];
				y = border[1];
				break;
			}
			case 3: {
				x = border[0] + border[2];
				y = border[1] + border[3] - 1;
				break;
			}
			case 4: {
				x = this.prevX;
				y = this.prevY - ResourceLoader.boxSizes[this.picIndex][(this.actionState << 1) + 1] - 16;
				break;
			}
			case 5: {
				x = this.prevX;
				y = this.prevY;
				break;
			} // Middle of feet
			case 6: {
				x = this.prevX;
				y = this.prevY - ResourceLoader.boxSizes[this.picIndex][(this.actionState << 1) + 1];
				break;
			}
			case 7: {
				x = this.prevX;
				y = this.prevY - 16;
				break;
			}
		}
		// Both coordinates come back in tile units. An unknown point converts (0, 0).
		return new int[] { Game.toTile(x), Game.toTile(y) };
	}

	/**
	 * While moving up (velY < 0), only tiles 2 and -2 count. Tiles 5 and -5 count only when falling
	 * or still.
	 */
	public static boolean isFloorTile(final int tile, final int velY) {
		if (velY >= 0) {
			return tile == -2 || tile == 2 || tile == 5 || tile == -5;
		}
		return tile == -2 || tile == 2;
	}

	/**
	 * Returns true when blocked, after snapping prevX or prevY, not posX or posY. The horizontal
	 * check is skipped on the ground and sweeps every column between the current and previous
	 * leading edge, across the box's rows.
	 */
	final boolean tryMove(final int axis) {
		if (axis == 0) {// horizontal
			if (this.onGround) {
				return false;
			}
			final int reach = ResourceLoader.boxSizes[this.picIndex][this.actionState << 1]
					+ ResourceLoader.boxOffsets[this.picIndex][this.actionState << 1];
			if (this.velX > 0) {
				final int rightTopRow = this.getAnchorPoint(2)[1];// UR
				final int rightBottomRow = this.getAnchorPoint(3)[1];// DR
				final int endColumn = Game.toTile(this.prevX + reach);
				for (int i = Game.toTile(this.posX + reach); i <= endColumn; ++i) {
					for (int j = rightTopRow; j <= rightBottomRow; ++j) {
						if (isWallTile(game.tileAt(i, j), this)) {
							// i << 4 is column i's left edge in pixels, so the box's reach ends
							// there. With reach 12 at column 10, prevX becomes 148.
							this.prevX = (i << 4) - reach;
							return true;
						}
					}
				}
			} else if (this.velX < 0) {
				final int leftTopRow = this.getAnchorPoint(0)[1];
				final int leftBottomRow = this.getAnchorPoint(1)[1];
				final int endColumn = Game.toTile(this.prevX - reach);
				for (int k = Game.toTile(this.posX - reach); k >= endColumn; --k) {
					for (int l = leftTopRow; l <= leftBottomRow; ++l) {
						if (isWallTile(game.tileAt(k, l), this)) {
							// (k + 1) << 4 is the wall tile's right edge. With reach 12 at column
							// 5, prevX becomes 108.
							this.prevX = (k + 1 << 4) + reach;
							return true;
						}
					}
				}
			}
		} else if (axis == 1) {
			// Falling or still, the scan runs down the feet column from the current row to one
			// past the feet row.
			if (this.velY >= 0) {
				final int[] feet = this.getAnchorPoint(5);
				final int startRow = Game.toTile(this.posY);
				final int column = feet[0];
				int endRow = feet[1] + 1;
				if (this.velY >= 1 * 20) {
					endRow = feet[1] + 1;
				}
				for (int row = startRow; row <= endRow; ++row) {
					if (isFloorTile(game.tileAt(column, row), this.velY)) {
						// The player lands only while Player2.comboCount is 0 and then records
						// groundY. Otherwise the first floor tile found returns false.
						if (this instanceof Player2) {
							if (Player2.comboCount == 0) {
								this.prevY = row << 4;
								Player2.groundY = this.prevY;
								return true;
							}
							return false;
						} else {
							this.prevY = row << 4;
							return true;
						}
					}
				}
			} else {
				// Moving up, the scan runs from just below the head row upward. A hit puts the
				// head at the bottom of that tile, so prevY is (row + 1) * 16 plus the box height.
				final int[] head = this.getAnchorPoint(6);
				final byte height = ResourceLoader.boxSizes[this.picIndex][(this.actionState << 1) + 1];
				final int endRow = head[1];
				final int startRow = Game.toTile(this.posY - height) + 1;
				final int column = head[0];
				for (int row = startRow; row >= endRow; --row) {
					if (isFloorTile(game.tileAt(column, row), this.velY)) {
						this.prevY = (row + 1 << 4) + ResourceLoader.boxSizes[this.picIndex][(this.actionState << 1) + 1];
						return true;
					}
				}
			}
		}
		return false;
	}

	final void setController(final MovingSprite controller) {
		this.controller = controller;
		controller.setListener(this);
	}

	/**
	 * controller must be set, or this throws NullPointerException.
	 */
	final void releaseController() {
		this.controller.setListener(null);
		this.controller = null;
	}

	final boolean hasController() {
		return this.controller != null;
	}

	final byte getFacing(final byte unused) {
		return (byte) (this.facing & 0x1);
	}

	/**
	 * Keeps bit 1 of facing and ORs in direction. direction should be 0 or 1 so the other bits stay clear.
	 * Changing the player's facing triggers a refresh.
	 */
	final void setFlags(final byte unused, final byte direction) {
		if (Game.isBlocked()) {
			return;
		}
		this.facing &= 0x2;
		this.facing |= direction;
		if (this.equals(Actor.game.player)) {
			Actor.game.refresh();
		}
	}

	/**
	 * Unlike tryMove, only the one tile column at the box's leading corner is tested. Non-type-18
	 * actors are checked only when velX agrees with facing.
	 */
	final boolean tryStep() {
		final int reach = ResourceLoader.boxSizes[this.picIndex][this.actionState << 1]
				+ ResourceLoader.boxOffsets[this.picIndex][this.actionState << 1];
		int column = 0;
		if (this.type == 18) {
			final int rightTopRow = this.getAnchorPoint(2)[1];
			final int rightBottomRow = this.getAnchorPoint(3)[1];
			column = this.getAnchorPoint(2)[0];
			// For type 18 moving right, Game.blocked ends true on a hit and false when every row
			// is clear. Moving left, no facing is required.
			if (this.velX > 0 && (this.facing & 0x1) == 1) {
				for (int i = rightTopRow; i <= rightBottomRow; ++i) {
					if (isWallTile(game.tileAt(column, i), this)) {
						this.prevX = (column << 4) - reach;
						Game.blocked = true;
						return true;
					}
					Game.blocked = false;
				}
			}
			if (this.velX < 0) {
				final int leftTopRow = this.getAnchorPoint(0)[1];
				final int leftBottomRow = this.getAnchorPoint(1)[1];
				column = this.getAnchorPoint(0)[0];
				for (int j = leftTopRow; j <= leftBottomRow; ++j) {
					if (isWallTile(game.tileAt(column, j), this)) {
						this.prevX = (column + 1 << 4) + reach;
						return true;
					}
				}
			}
		} else {
			final int rightTopRow = this.getAnchorPoint(2)[1];// UR
			final int rightBottomRow = this.getAnchorPoint(3)[1];// DR
			column = this.getAnchorPoint(2)[0];
			if (this.velX > 0 && (this.facing & 0x1) == 1) {
				for (int k = rightTopRow; k <= rightBottomRow; ++k) {
					if (isWallTile(game.tileAt(column, k), this)) {
						this.prevX = (column << 4) - reach;
						return true;
					}
				}
			}
			if (this.velX < 0 && (this.facing & 0x1) == 0) {
				final int leftTopRow = this.getAnchorPoint(0)[1];
				final int leftBottomRow = this.getAnchorPoint(1)[1];
				column = this.getAnchorPoint(0)[0];
				for (int l = leftTopRow; l <= leftBottomRow; ++l) {
					if (isWallTile(game.tileAt(column, l), this)) {
						this.prevX = (column + 1 << 4) + reach;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the magnitude of speed signed by facing (positive when bit 0 is set), or 0 while paused.
	 */
	final int signedSpeed(final int speed) {
		if (Game.isPaused()) {
			return 0;
		}
		final int magnitude = Math.abs(speed);
		if ((this.facing & 0x1) == 1) {
			return magnitude;
		}
		return -magnitude;
	}

	static int negativeAbs(final int value) {
		return -Math.abs(20);
	}

	// counts the steps (two per iteration) until the accumulated distance reaches targetDistance
	protected int computeFallDistance(final int acceleration, final int targetDistance) {
		stepCount = 0;
		int distance = 0;
		int velocity = 0;
		while (distance < targetDistance) {
			velocity += acceleration;
			distance += velocity;
			stepCount += 2;
		}
		return -velocity;
	}

	/**
	 * One record: [0] x, [1] y and [3] facing, written by paintFrame.
	 */
	private int[][] lastPosition = new int[1][5];
	private int stepCount = 0;
	private int depth;

	public void setDepth(final int depth) {
		this.depth = depth;
	}

	public int getDepth() {
		return this.depth;
	}

	/**
	 * Ignored while blocked. The action index is cleared before the pending action is set, and
	 * nextScriptStep runs at once.
	 */
	final void setAction(final int action) {
		if (Game.isBlocked()) {
			return;
		}
		this.actionIndex = -1;
		this.pendingAction = (byte) action;
		this.nextScriptStep();
	}

	public final Sprite getStage() {
		return this.stageSprite;
	}

	/**
	 * Changes are ignored while the game is paused.
	 */
	public final void setStage(final Sprite sprite) {
		if (Game.isPaused()) {
			return;
		}
		this.stageSprite = sprite;
	}

	final boolean hasStage() {
		return this.stageSprite != null;
	}

	/**
	 * Only the sprite at groupIndex is tested, and only if its kind is 12 or 17. edge selects the
	 * side: 0 is left, 1 is right, 2 is top and 3 is bottom.
	 */
	final boolean isNearEdge(final byte edge) {

		// The box size for the current action state is measured against the chosen sprite's
		// posX/frameW or posY/frameH.
		final byte width = ResourceLoader.boxSizes[this.picIndex][this.actionState << 1];
		final byte height = ResourceLoader.boxSizes[this.picIndex][(this.actionState << 1) + 1];

		if (game.sprites != null) {
			for (int i = 0; i < game.sprites.length; ++i) {
				if (game.sprites[i].getKind() == 12 || game.sprites[i].getKind() == 17) {
					if (i == this.groupIndex) {
						switch (edge) {
							case 0: {
								if (this.frameW - width <= game.sprites[i].posX) {
									return true;
								}
								break;
							}
							case 1: {
								if (this.frameW + width > game.sprites[i].posX + game.sprites[i].frameW) {
									return true;
								}
								break;
							}
							case 2: {
								if (this.frameH - height <= game.sprites[i].posY - game.sprites[i].frameH) {
									return true;
								}
								break;
							}
							case 3: {
								if (this.frameH - height >= game.sprites[i].posY) {
									return true;
								}
								break;
							}
						}
					}
				}
			}
		}
		return false;
	}

}
