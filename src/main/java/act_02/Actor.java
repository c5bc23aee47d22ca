package act_02;

import app.scene.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor extends GameSprite {

	public byte facing;
	short[] frameOffsets;
	byte attackType;
	short animCounter;
	short animLimit;
	byte kind;
	byte type;
	short velocityX;
	short velocityY;
	short scrollStepX;
	short scrollStepY;//camera move speed
	BoundedCounter[] props;
	/**
	 * Each row is {property id, starting value, upper limit}. applyProperties copies the rows into
	 * props in this order. For example, row 3 gives property 3 a starting value of 4 and a limit
	 * of 50.
	 */
	static final short[][] propertyTable = { { 0, 200, 200 }, { 1, 0, 100 }, { 2, 1, 11 }, { 3, 4, 50 },
			{ 4, 4, 100 }, { 5, 0, 9999 }, { 6, 0, 9999 }, { 7, 1, 100 }, { 8, 0, 4 }, { 9, 0, 0 }, { 10, 0, 0 },
			{ 11, 0, 0 }, { 12, 0, 0 }, { 13, 0, 0 }, { 14, 0, 0 }, { 15, 0, 0 }, { 16, 2, 0 }, { 17, 0, 0 },
			{ 18, 0, 0 }, { 19, 5, 20 }, { 20, 0, 9999 }, { 21, 2, 9999 }, { 22, 2, 9999 }, { 23, 2, 9999 },
			{ 24, 2, 9999 } };
	short pendingAction;
	short actionIndex;
	boolean active3;
	byte stunTimer;
	byte groupIndex;
	boolean hitboxDisabled;
	private Sprite stage2;
	MovingSprite controller;
	int tick;
	int extraX = -1;
	int extraY = -1;
	int extraValue;

	private short[] frameRect;

	Actor() {
		controller = null;
		velocityX = -1;
		velocityY = -1;
		groupIndex = 0;
		hitboxDisabled = false;
		// Only the array is created here. Every slot must be filled with a BoundedCounter before
		// applyProperties or changeProperty is called.
		props = new BoundedCounter[Actor.propertyTable.length];
		frameRect = new short[4];
		tickCount = 0;
		active3 = true;
		visible = true;
		active = true;
	}

	/**
	 * Resets every property to its table value. The id goes into spare, which the default branch
	 * of changeProperty matches against.
	 */
	final void applyProperties() {
		for (int i = 0; i < Actor.propertyTable.length; ++i) {
			final BoundedCounter props = this.props[i];
			final short n = Actor.propertyTable[i][0];
			final short n2 = Actor.propertyTable[i][1];
			final short n3 = Actor.propertyTable[i][2];
			final short n4 = n2;
			final short spare = n;
			final BoundedCounter boundedCounter = props;
			boundedCounter.spare = spare;
			final BoundedCounter boundedCounter2 = boundedCounter;
			boundedCounter2.value = n4;
			boundedCounter2.max = n3;
		}
	}

	static boolean isAllowedAction(final int n, final GameSprite gameSprite) {
		if (gameSprite instanceof Boss) {
			return n == -1 || n == -2 || n == 0;
		}
		return n == -1 || n == -2 || n == 0;
	}

	/**
	 * Properties 0 and 2 are clamped, and any result at or below zero is reported as -1. Property
	 * 1 and the other known ids only add while the result stays non-negative. An id that no row's
	 * spare matches returns -1. An exception, such as an out-of-range id, is logged and returns 0.
	 */
	final int changeProperty(final int n, final int n2) {
		try {
			switch (n) {
				case 0: {
					final int set;
					if ((set = this.props[n].addClamped(n2)) <= 0) {
						return -1;
					}
					return set;
				}
				case 1: {
					return this.props[n].addNonNegative(n2);
				}
				case 2: {
					final int equals;
					if ((equals = this.props[n].addClamped(n2)) <= 0) {
						return -1;
					}
					return equals;
				}
				default: {
					for (int i = 3; i < Actor.propertyTable.length; ++i) {
						if (this.props[i].spare == n) {
							return this.props[n].addNonNegative(n2);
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

	final int getPropertyValue(final int n) {
		try {
			return this.props[n].value;
		} catch (Exception ex) {
			System.out.println("getProValue error ex = " + ex);
			return 0;
		}
	}

	final int getPrimaryLimit(final int n) {
		return this.props[0].max;
	}

	final void setProperty(final int n, final int n2) {
		this.props[n].value = (short) n2;
	}

	final void raiseLimit(final int n, final int n2) {
		this.props[0].max += 20;
	}

	/**
	 * Sets the action state and loads that action's frame sequence, restarting at its first frame.
	 * A -1 entry in the mapping array means the action uses its own number as the sequence index.
	 * n3 records the last step reached, so the error message shows which lookup failed.
	 */
	final void changeFrame(final int n, final byte[] array)// 根据动作更新image和frame
	{

		int n2 = 0;
		int n3 = 0;
		try {
			this.actionState = (byte) n;
			n3 = 1;
			if ((n2 = array[n]) == -1) {
				n2 = n;
			}
			n3 = 20;
			this.frames = ResourceLoader.auxLayer[this.picIndex][n2];

			this.tickCount = 0;
			n3 = 3;
			this.frameIndex = this.frames[this.tickCount];// 根据第一次索引记录 得到序列帧合集frames中的编号
		} catch (Exception ex) {
			System.out.println(" changeFrame = " + ex + " type ==== " + this.type + "   , debug = " + n3 + " ac = " + n
					+ " trueActionList= " + n2
					+ " pic = " + this.picIndex + "  ,  frameIndex  = " + this.frameIndex);
		}
	}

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
	 * Each frame is a list of 4-short parts: image index, 1-based tile number (sign ignored), x
	 * offset and y offset. The tile number picks a 4-value rectangle. For example, tile 3 reads
	 * entries 8 to 11.
	 */
	void paintFrame(final Graphics graphics) {
		int n = 0;
		try {
			short[] array = (short[]) null;
			n = 1;
			if (this.picIndex == 0) {
				switch (this.type) {
					case 0: {
						n = 111;
						array = ResourceLoader.actorLayerC[this.picIndex][this.frameIndex];
						break;
					}
					case 18:
					case 19: {
						array = ResourceLoader.actorLayerC[this.picIndex][this.frameIndex];
						break;
					}
				}
			} else {
				n = 2;
				if (this.picIndex == 10) {
					array = ResourceLoader.actorLayerB[this.picIndex][this.frameIndex];
				} else {
					array = ResourceLoader.actorLayerA[this.picIndex][this.frameIndex];
				}
			}
			n = 3;// get the array of frame

			final int scrollX = game.cameraX;
			final int scrollY = game.cameraY;
			// These track the union of all part rectangles on screen. n3 and n4 start at the
			// screen size (240 by 320) and n5 and n6 start at 0, so the mins and maxes can only
			// move inward from those values.
			int n2 = 0;
			int n3 = 240;
			int n4 = 320;
			int n5 = 0;
			int n6 = 0;
			byte[] array2 = null;
			n = 4;
			for (int i = 0; i < array.length / 4; ++i) {
				n = 5;
				final int n7 = i << 2;// i*4

				final int n8 = Math.abs(array[n7 + 1]) - 1 << 2;// (tile number - 1) * 4
				for (int j = 0; j < 4; ++j) {
					if (this.picIndex == 0) {
						this.frameRect[j] = ResourceLoader.drawBytesD[this.picIndex][n8 + j];
					} else {
						this.frameRect[j] = ResourceLoader.drawBytesC[this.picIndex][n8 + j];
					}
				}
				n = 6;
				final byte flag = this.facing;
				n2 = 0;
				final Actor actor = this;

				final Actor actor2 = actor;
				final Actor actor3 = actor2;
				// Facing bit 0 set means the part's offset is added to the right. Otherwise the
				// offset is mirrored to the left and the part width is subtracted, so the part's
				// far edge lands where its near edge would be.
				final int drawX = (flag & 0x1) == 0x1 ? (actor2.posX + array[n7 + 2] - scrollX)
						: (actor3.posX - array[n7 + 2] - this.frameRect[2] - scrollX);
				this.drawX = drawX;

				this.drawY = this.posY + array[n7 + 3] - scrollY;

				if (n3 > this.drawX) {
					n3 = this.drawX;
				}
				if (n4 > this.drawY) {
					n4 = this.drawY;
				}
				if (this.drawX + this.frameRect[2] > n5) {
					n5 = this.drawX + this.frameRect[2];
				}
				if (this.drawY + this.frameRect[3] > n6) {
					n6 = this.drawY + this.frameRect[3];
				}
				final byte frameFlag = quadrantOf(array[n7], array[n7 + 1]);
				this.imageIndex2 = Math.abs(array[n7]);

				n = 7;
				final Image image = findImage(this.imageIndex2);
				n = 8;
				this.beforeDraw();
				n = 9;
				byte b = 0;
				n2 = 0;
				final Actor actor4 = actor2;
				if ((b = (byte) (actor4.facing & 0x1)) == 1) {
					Painter.drawFrame(graphics, this.frameRect, this.drawX, this.drawY,
							frameFlag, image);
				} else {
					Painter.drawMirrored(graphics, this.frameRect, this.drawX, this.drawY,
							frameFlag, image);
				}
				b = this.facing;
				// Records the position and facing used for this draw. getFrameFlag and the
				// frame-56 pass read this record back.
				actor4.lastPosition[n2][0] = actor2.posX;
				this.lastPosition[n2][1] = this.posY;
				this.lastPosition[n2][3] = b;

				n = 10;

			}

			// Frame 56 of picture set 0 is drawn a second time into an offscreen image the size of
			// the part union, and that image is scaled. tickCount must be between 2 and 8 so that
			// the offsetTable pair index (tickCount-2)*2 stays within the 14 entries.
			if (this.picIndex == 0 && this.frameIndex == 56) {

				final int[] array3 = this.bounds = new int[] { n3, n4, n5 - n3, n6 - n4 };
				{
					final byte n9 = this.offsetTable[this.tickCount - 2 << 1];
					final byte n10 = this.offsetTable[(this.tickCount - 2 << 1) + 1];
					final byte n11 = n9;
					final int[] array4 = array3;
					final Graphics graphics2 = graphics;

					n2 = 0;
					final Actor actor5 = this;
					final Image image2 = Image.createImage(array4[2], array4[3]);
					final Actor actor6;
					final Actor actor7 = actor6 = actor5;
					// The recorded position is shifted by the union origin so the parts draw
					// relative to the offscreen image. The shift is undone after the loop, and the
					// restore must stay paired with this shift.
					actor6.lastPosition[n2][0] -= array4[0];
					actor6.lastPosition[n2][1] -= array4[1];
					final Graphics graphics3 = image2.getGraphics();
					n2 = 0;
					array2 = null;
					final Graphics graphics4 = graphics3;

					final Actor actor8 = actor7;

					final short[] array5 = ResourceLoader.actorLayerC[actor8.picIndex][actor8.frameIndex];
					final int scrollX2 = game.cameraX;
					final int scrollY2 = game.cameraY;
					int k = 0;
					array2 = null;
					while (k < array5.length / 4) {
						final int n12 = k << 2;
						final int n13 = Math.abs(array5[n12 + 1]) - 1 << 2;
						for (int l = 0; l < 4; ++l) {
							if (actor8.picIndex == 0) {
								actor8.frameRect[l] = ResourceLoader.drawBytesD[actor8.picIndex][n13 + l];
							} else {
								actor8.frameRect[l] = ResourceLoader.drawBytesC[actor8.picIndex][n13 + l];
							}
						}
						n2 = 0;
						array2 = null;

						if (actor8.getFrameFlag((byte) 0, 0) == 1) {
							final Actor actor9 = actor8;
							final Actor actor10 = actor9;
							actor10.drawX = actor9.lastPosition[0][0] + array5[n12 + 2] - scrollX2;
						} else {
							actor8.drawX = actor8.lastPosition[0][0] - array5[n12 + 2] - actor8.frameRect[2]
									- scrollX2;
						}
						actor8.drawY = actor8.lastPosition[0][1] + array5[n12 + 3] - scrollY2;
						final byte frameFlag2 = quadrantOf(array5[n12], array5[n12 + 1]);
						actor8.imageIndex2 = Math.abs(array5[n12]);
						final Image image3 = findImage(actor8.imageIndex2);
						actor8.beforeDraw();
						if (actor8.getFrameFlag((byte) 0, 0) == 1) {
							Painter.drawFrame(graphics4, actor8.frameRect, actor8.drawX, actor8.drawY,
									frameFlag2, image3);
						} else {
							Painter.drawMirrored(graphics4, actor8.frameRect, actor8.drawX, actor8.drawY,
									frameFlag2, image3);
						}
						++k;
					}
					final Actor actor11 = actor7;
					final Actor actor12 = actor11;
					actor12.lastPosition[0][0] += array4[0];
					actor11.lastPosition[0][1] += array4[1];

					final Image scaleImage = Painter.scaleImage(image2, 0, n11, n10);
					graphics2.setClip(0, 0, 240, 320);

					final Graphics graphics5 = graphics2;
					final Image image5 = scaleImage;
					// Anchor 20 is TOP|LEFT. The scaled image is centred horizontally on the union
					// and bottom-aligned with it. For example, a union 40 wide with a target width
					// of 54 starts 7 pixels further left.
					graphics5.drawImage(image5, array3[0] - (n11 - array3[2] >> 1),
							array3[1] - (n10 - array3[3]), 20);
				}
			}
		} catch (Exception ex2) {
			System.out.println("paint error ex " + ex2 + ", debug  " + n + "     ,  pic  = " + this.picIndex
					+ "     ,  frameIndex =  " + this.frameIndex + "    ,    imageIndex = " + this.imageIndex2);
		}

	}

	private byte[] offsetTable = { 54, 69, 66, 85, 78, 101, 90, 117, 78, 101, 66, 85, 54, 69 };
	private int[] bounds;
	private int imageIndex2;

	/**
	 * Image 1 is replaced by a coloured variant when weaponType is 1 or 2. Image 100 uses
	 * comboReady[0] - 1, so combo values 0 and 1 both select bladeImages[0]. A null result is
	 * logged and returned.
	 */
	private static Image findImage(final int n) {
		Image image = null;
		switch (n) {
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
						image = game.images[n];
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
				image = game.images[n];
				break;
			}
		}
		if (image != null) {
			return image;
		}
		System.out.println("findImage error = ex = " + n + " SP = " + (Game.sceneId + 1));
		return null;
	}

	/**
	 * Only the facing bit recorded at the last draw matters. Both arguments are used only to pick
	 * record n, and record 0 is the only one that exists.
	 */
	private byte getFrameFlag(final byte b, final int n) {
		return (byte) (this.lastPosition[n][3] & 0x1);
	}

	public void draw(final Graphics graphics) {
		this.paintFrame(graphics);
	}

	abstract void update2();

	abstract void updateAction(final int p0);

	abstract boolean shouldAct();

	abstract void setState(final byte p0);

	public final int[] getBorder() {
		return null;
	}

	/**
	 * Does nothing while pendingAction is -1. The order per tick is: decide, update the action,
	 * advance the timed counter, then scroll. A non-zero animCounter counts up until it passes
	 * animLimit, then both are cleared. The camera scrolls only when a velocity is not -1, and the
	 * previous scroll is saved first.
	 */
	final void updateDemo() {
		int n = 0;
		try {
			n = 1;
			if (this.pendingAction == -1) {
				return;
			}
			final boolean shouldAct = this.shouldAct();
			n = 2;
			if (shouldAct) {
				n = 3;
				this.update2();
			}
			n = 4;
			this.updateAction(this.actionIndex);
			n = 5;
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
				final Game game = Actor.game;
				game.cameraX += this.scrollStepX;
				final Game game2 = Actor.game;
				game2.cameraY += this.scrollStepY;
			}
		} catch (Exception ex) {
			System.out.println(" updateDemo = " + ex + " bug = " + n);
		}

	}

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

	final byte getKind(final byte b) {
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

	final void moveBy(final int n, final int n2) {
		final Actor actor = this;
		actor.posX += n;
		final Actor actor2 = actor;
		actor2.posY += n2;
	}

	/**
	 * Returns the body box {x, y, w, h} with y at the top (feet minus height). b selects the
	 * previous position instead of the current one. Facing left mirrors the x offset and subtracts
	 * the width. Type 18 uses Player2.knockbackOffsets instead of the per-action table.
	 */
	public final int[] getBorder(final boolean b) {
		try {
			final int n = b ? this.prevX : this.posX;
			final int n2 = b ? this.prevY : this.posY;
			int n3 = 0;
			final Actor actor = this;
			int n4 = (actor.facing & 0x1) == 1 ? ResourceLoader.drawBytesB[this.picIndex][this.actionState << 1]
					: (-(ResourceLoader.drawBytes[this.picIndex][this.actionState << 1]
							+ ResourceLoader.drawBytesB[this.picIndex][this.actionState << 1]));

			final int[] array = new int[] { n + n4,
					n2 - ResourceLoader.drawBytes[this.picIndex][(this.actionState << 1) + 1],
					ResourceLoader.drawBytes[this.picIndex][this.actionState << 1],
					ResourceLoader.drawBytes[this.picIndex][(this.actionState << 1) + 1] };
			if (this.type != 18) {
				return array;
			}
			int n5 = 0;
			final Actor actor2 = this;
			n4 = ((n5 = (byte) (actor2.facing & 0x1)) == 1) ? Player2.knockbackOffsets[0]
					: -(Player2.knockbackOffsets[0] + Player2.knockbackOffsets[2]);
			return new int[] { n + n4, n2 - Player2.knockbackOffsets[3], Player2.knockbackOffsets[2],
					Player2.knockbackOffsets[3] };
		} catch (Exception ex) {
			System.out
					.println("getborder  ex" + ex + "    pic  = " + this.picIndex + "    ,   actionState = "
							+ this.actionState);
			return null;
		}
	}

	/**
	 * n5 is the box width plus its x offset. The actor is pushed n5 away from the wall edge n, or
	 * past n plus the wall width n3, and the horizontal speed is stopped.
	 */
	public final void resolveWallX(final int n, final int n2, final int n3, final int n4) {
		final int n5 = ResourceLoader.drawBytes[this.picIndex][this.actionState << 1]
				+ ResourceLoader.drawBytesB[this.picIndex][this.actionState << 1];
		if (n4 == 1) {
			if (this.posY - 2 < n2 && this.posY + 2 > n2) {
				if (this.prevX < n) {
					this.prevX = this.posX = this.prevX - n5;
					this.setState((byte) 3);
				}
			} else if (this.posY - 3 > n2) {
				if (this.frameW <= n) {
					this.prevX = this.posX = n - n5;
					this.velX = 0;
				}
			} else if (this.prevY > n2) {
				this.prevY = this.posY = n2 + 1;
				this.velY = 0;
				if (this.actionState == 3 || this.actionState == 15) {
					this.setState((byte) 0);
				}
			}
		} else {
			if (this.velY > 0 && this.posY <= n2) {
				this.prevY = this.posY = n2 + 1;
				this.setState((byte) 0);
			}
			if (this.posY < n2 + 2 || this.velX == 0) {
				return;
			}
			if (this.frameW <= n) {
				this.prevX = this.posX = n - n5;
				this.velX = 0;
			} else {
				this.prevX = this.posX = n + n3 + n5;
				this.velX = 0;
			}
		}

	}

	public final void resolveWallY(final int n, final int n2, final int n3, final int n4) {
		final int n5 = ResourceLoader.drawBytes[this.picIndex][this.actionState << 1]
				+ ResourceLoader.drawBytesB[this.picIndex][this.actionState << 1];
		switch (this.actionState) {
			case 3:
			case 15: {
				// Lands the actor on the surface at n2 - n4, one pixel below that edge.
				this.prevY = this.posY = n2 - n4 + 1;
				this.velY = 0;
				this.setState((byte) 0);
				break;
			}
			case 1: {
				if (this.frameW > n && this.frameH > n2 - n4 / 2) {
					this.prevX = this.posX = n + n3 + n5;
					this.velX = 0;
					break;
				}
				if (this.frameW < n && this.frameH > n2 - n4 / 2) {
					this.prevX = this.posX = n - n5 - n3;
					this.velX = 0;
					break;
				}
				break;
			}
		}
	}

	public final void resolveFallY(final int n, final int n2, final int n3, final int n4) {
		final int n5 = ResourceLoader.drawBytes[this.picIndex][this.actionState << 1]
				+ ResourceLoader.drawBytesB[this.picIndex][this.actionState << 1];
		switch (this.actionState) {
			case 3:
			case 4:
			case 11:
			case 15: {
				// Same as the wall landing, but with a 5 pixel allowance and for more action
				// states.
				this.prevY = this.posY = n2 - n4 + 5;
				// the allowed distance 5;
				this.velY = 0;
				this.setState((byte) 0);
				break;
			}
			case 1: {
				if (this.frameW > n && this.frameH > n2 - n4 / 2) {
					this.prevX = this.posX = n + n3 + n5;
					this.velX = 0;
					break;
				}
				if (this.frameW < n && this.frameH > n2 - n4 / 2) {
					this.prevX = this.posX = n - n5 - n3;
					this.velX = 0;
					break;
				}
				break;
			}
		}
	}

	/**
	 * Returns the attack box for the current action and animation step, or null when no data is
	 * loaded, the hitbox is off, or the step has no box (-1). Facing left mirrors the box around
	 * posX.
	 */
	final int[] getAttackBorder(final int n) {
		int n2 = 0;
		try {
			if (ResourceLoader.attackIndex == null || this.hitboxDisabled) {
				return null;
			}
			n2 = 1;
			final byte b = ResourceLoader.attackIndex[n][this.actionState];
			n2 = 2;

			if (b == -1 || ResourceLoader.animBytes[n][b][this.tickCount] == -1) {
				return null;
			}
			n2 = 3;

			final int[] array = new int[4];
			final byte b2 = ResourceLoader.animBytes[n][b][this.tickCount];

			n2 = 4;
			array[0] = this.posX + ResourceLoader.animTiles[n][b2][0];
			n2 = 5;
			array[1] = this.posY + ResourceLoader.animTiles[n][b2][1];
			n2 = 6;
			array[2] = ResourceLoader.animTiles[n][b2][2];
			array[3] = ResourceLoader.animTiles[n][b2][3];
			int n4;
			int n3 = (n4 = 0);
			final Actor actor = this;
			n3 = 0;
			if ((n4 = (byte) (actor.facing & 0x1)) == 0) {
				n2 = 7;
				array[0] = this.posX - ResourceLoader.animTiles[n][b2][0] - array[2];
			}
			n2 = 8;
			return array;
		} catch (Exception ex) {
			System.out.println("getActorAttackBorder error  =  " + ex + ",type = " + n + "     ,     debug   = "
					+ n2 + "     actionState  = " + actionState);
			return null;
		}

	}

	final int[] getCurrentAttackBorder() {
		if (ResourceLoader.attackIndex == null) {
			return null;
		}
		final byte b = ResourceLoader.attackIndex[this.attackType][this.actionState];
		if (b == -1) {
			return null;
		}
		if (ResourceLoader.animBytes[this.attackType][b][this.tickCount] == -1) {
			return null;
		}
		final int[] array = new int[4];
		final byte b2 = ResourceLoader.animBytes[this.attackType][b][this.tickCount];
		array[0] = this.posX + ResourceLoader.animTiles[this.attackType][b2][0];
		array[1] = this.posY + ResourceLoader.animTiles[this.attackType][b2][1];
		array[2] = ResourceLoader.animTiles[this.attackType][b2][2];
		array[3] = ResourceLoader.animTiles[this.attackType][b2][3];
		final Actor actor = this;
		if ((byte) (actor.facing & 0x1) == 0) {
			array[0] = this.posX - ResourceLoader.animTiles[this.attackType][b2][0] - array[2];
		}
		return array;
	}

	/**
	 * Returns a tile coordinate. Cases 0 to 3 are the corners of the body box: 0 is top-left, 1 is
	 * bottom-left, 2 is top-right and 3 is bottom-right. The bottom rows subtract 1 so they stay
	 * inside the box. Cases 4 to 7 are points above the feet at prevX. Stage 55 uses the current
	 * position, and all other stages use the previous one.
	 */
	final int[] getAnchorPoint(final int n) {
		final int[] array = (Game.sceneId == 55) ? this.getBorder(false) : this.getBorder(true);
		int n2 = 0;
		int n3 = 0;
		switch (n) {
			case 0: {
				n2 = array[0];
				n3 = array[1];
				break;
			}
			case 1: {
				n2 = array[0];
				n3 = array[1] + array[3] - 1;
				break;
			}
			case 2: {
				n2 = array[0] + array[2];
				n3 = array[1];
				break;
			}
			case 3: {
				n2 = array[0] + array[2];
				n3 = array[1] + array[3] - 1;
				break;
			}
			case 4: {
				n2 = this.prevX;
				n3 = this.prevY - ResourceLoader.drawBytes[this.picIndex][(this.actionState << 1) + 1] - 16;
				break;
			}
			case 5: {
				n2 = this.prevX;
				n3 = this.prevY;
				break;
			} // Middle of feet
			case 6: {
				n2 = this.prevX;
				n3 = this.prevY - ResourceLoader.drawBytes[this.picIndex][(this.actionState << 1) + 1];
				break;
			}
			case 7: {
				n2 = this.prevX;
				n3 = this.prevY - 16;
				break;
			}
		}
		return new int[] { Game.toTile(n2), Game.toTile(n3) };
	}

	/**
	 * While moving up (n2 < 0), only tiles 2 and -2 count. Tiles 5 and -5 count only when falling
	 * or still.
	 */
	public static boolean isAllowedMove(final int n, final int n2) {
		if (n2 >= 0) {
			return n == -2 || n == 2 || n == 5 || n == -5;
		}
		return n == -2 || n == 2;
	}

	/**
	 * Sweeps the tiles between the current and previous position, and snaps prevX or prevY to the
	 * first blocking tile edge (tiles are 16 pixels). Horizontal checks are skipped on the ground.
	 * The player lands only when comboCount is 0.
	 */
	final boolean tryMove(final int n) {
		int n2 = 0;
		int n3 = 0;
		if (n == 0) {// horizontal
			if (this.onGround) {
				return false;
			}
			final int n5 = ResourceLoader.drawBytes[this.picIndex][this.actionState << 1]
					+ ResourceLoader.drawBytesB[this.picIndex][this.actionState << 1];
			if (this.velX > 0) {
				final int n6 = this.getAnchorPoint(2)[1];// UR
				final int n7 = this.getAnchorPoint(3)[1];// DR
				final int n8 = Game.toTile(this.prevX + n5);
				for (int i = n3 = Game.toTile(this.posX + n5); i <= n8; ++i) {
					for (int j = n6; j <= n7; ++j) {
						if (isAllowedAction(n2 = game.tileAt(i, j), this)) {
							this.prevX = (i << 4) - n5;
							return true;
						}
					}
				}
			} else if (this.velX < 0) {
				final int n9 = this.getAnchorPoint(0)[1];
				final int n10 = this.getAnchorPoint(1)[1];
				final int n11 = Game.toTile(this.prevX - n5);
				for (int k = n3 = Game.toTile(this.posX - n5); k >= n11; --k) {
					for (int l = n9; l <= n10; ++l) {
						if (isAllowedAction(n2 = game.tileAt(k, l), this)) {
							this.prevX = (k + 1 << 4) + n5;
							return true;
						}
					}
				}
			}
		} else if (n == 1) {
			if (this.velY >= 0) {
				final int[] anchorPoint = this.getAnchorPoint(5);
				final int yScreen = Game.toTile(this.posY);
				final int n13 = anchorPoint[0];
				int n12 = anchorPoint[1] + 1;
				// Both branches give the same limit, so a fast fall does not extend the sweep.
				if (this.velY >= 1 * 20) {
					n12 = anchorPoint[1] + 1;
				}
				for (int n14 = yScreen; n14 <= n12; ++n14) {
					if (isAllowedMove(n2 = game.tileAt(n13, n14), this.velY)) {
						if (this instanceof Player2) {
							if (Player2.comboCount == 0) {
								this.prevY = n14 << 4;
								Player2.groundY = this.prevY;
								return true;
							}
							return false;
						} else {
							this.prevY = n14 << 4;
							return true;
						}
					}
				}
			} else {
				final int[] anchorPoint2 = this.getAnchorPoint(6);
				final byte b = ResourceLoader.drawBytes[this.picIndex][(this.actionState << 1) + 1];
				final int n16 = anchorPoint2[1];
				final int n17 = Game.toTile(this.posY - b) + 1;
				final int n18 = anchorPoint2[0];
				for (int n19 = n17; n19 >= n16; --n19) {
					if (isAllowedMove(n2 = game.tileAt(n18, n19), this.velY)) {
						// Snaps so the head sits just below the blocking tile: one tile down plus
						// the body height.
						this.prevY = (n19 + 1 << 4) + ResourceLoader.drawBytes[this.picIndex][(this.actionState << 1) + 1];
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

	final void releaseController() {
		this.controller.setListener((Actor) null);
		this.controller = null;
	}

	final boolean hasController() {
		return this.controller != null;
	}

	final byte getFacing(final byte b) {
		return (byte) (this.facing & 0x1);
	}

	/**
	 * Keeps bit 1 of facing and ORs in b2. b2 should be 0 or 1 so the other bits stay clear.
	 * Changing the player's facing triggers a refresh.
	 */
	final void setFlags(final byte b, final byte b2) {
		if (Game.isBlocked()) {
			return;
		}
		this.facing &= 0x2;
		this.facing |= b2;
		if (this.equals(Actor.game.player)) {
			Actor.game.refresh();
		}
	}

	final boolean tryStep() {
		final int n = ResourceLoader.drawBytes[this.picIndex][this.actionState << 1]
				+ ResourceLoader.drawBytesB[this.picIndex][this.actionState << 1];
		int n2 = 0;
		int n3 = 0;
		// Type 18 also updates Game.blocked while probing to the right. Each clear tile resets it,
		// and a hit sets it.
		if (this.type == 18) {
			final int n4 = this.getAnchorPoint(2)[1];
			final int n5 = this.getAnchorPoint(3)[1];
			n3 = this.getAnchorPoint(2)[0];
			if (this.velX > 0 && (byte) (this.facing & 0x1) == 1) {
				for (int i = n4; i <= n5; ++i) {
					if (isAllowedAction(n2 = game.tileAt(n3, i), this)) {
						this.prevX = (n3 << 4) - n;
						Game.blocked = true;
						return true;
					}
					Game.blocked = false;
				}
			}
			if (this.velX < 0) {
				final int n6 = this.getAnchorPoint(0)[1];
				final int n7 = this.getAnchorPoint(1)[1];
				n3 = this.getAnchorPoint(0)[0];
				for (int j = n6; j <= n7; ++j) {
					if (isAllowedAction(n2 = game.tileAt(n3, j), this)) {
						this.prevX = (n3 + 1 << 4) + n;
						return true;
					}
				}
			}
		} else {
			final int n8 = this.getAnchorPoint(2)[1];// UR
			final int n9 = this.getAnchorPoint(3)[1];// DR
			n3 = this.getAnchorPoint(2)[0];
			if (this.velX > 0 && (byte) (this.facing & 0x1) == 1) {
				for (int k = n8; k <= n9; ++k) {
					if (isAllowedAction(n2 = game.tileAt(n3, k), this)) {
						this.prevX = (n3 << 4) - n;
						return true;
					}
				}
			}
			if (this.velX < 0 && (byte) (this.facing & 0x1) == 0) {
				final int n10 = this.getAnchorPoint(0)[1];
				final int n11 = this.getAnchorPoint(1)[1];
				n3 = this.getAnchorPoint(0)[0];
				for (int l = n10; l <= n11; ++l) {
					if (isAllowedAction(n2 = game.tileAt(n3, l), this)) {
						this.prevX = (n3 + 1 << 4) + n;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the magnitude of n signed by facing (positive when bit 0 is set), or 0 while paused.
	 */
	final int signedSpeed(final int n) {
		Actor actor = null;
		if (Game.isPaused()) {
			return 0;
		}
		final int abs = Math.abs(n);
		int n2 = 0;
		actor = this;
		if ((n2 = (byte) (actor.facing & 0x1)) == 1) {
			return abs;
		}
		return -abs;
	}

	static int negativeAbs(final int n) {
		return -Math.abs(20);
	}

	// counts the steps (two per iteration) until the accumulated distance reaches n2
	protected int computeFallDistance(final int n, final int n2) {
		stepCount = 0;
		int i = 0;
		int n3 = 0;
		while (i < n2) {
			n3 += n;
			i += n3;
			stepCount += 2;
		}
		return -n3;
	}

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
	 * update2 runs at once.
	 */
	final void setAction(final int n) {
		if (Game.isBlocked()) {
			return;
		}
		this.actionIndex = -1;
		this.pendingAction = (byte) n;
		this.update2();
	}

	public final Sprite getStage() {
		return this.stage2;
	}

	public final void setStage(final Sprite sprite) {
		if (Game.isPaused()) {
			return;
		}
		this.stage2 = sprite;
	}

	final boolean hasStage() {
		return this.stage2 != null;
	}

	/**
	 * Only the sprite at groupIndex is tested, and only if its kind is 12 or 17. b selects the
	 * edge: 0 is left, 1 is right, 2 is top and 3 is bottom.
	 */
	final boolean isNearEdge(final byte b) {

		final byte b2 = ResourceLoader.drawBytes[this.picIndex][this.actionState << 1];
		final byte b3 = ResourceLoader.drawBytes[this.picIndex][(this.actionState << 1) + 1];

		if (game.sprites != null) {
			for (int i = 0; i < game.sprites.length; ++i) {
				if (game.sprites[i].getKind() == 12 || game.sprites[i].getKind() == 17) {
					if (i == this.groupIndex) {
						switch (b) {
							case 0: {
								if (this.frameW - b2 <= game.sprites[i].posX) {
									return true;
								}
								break;
							}
							case 1: {
								if (this.frameW + b2 > game.sprites[i].posX + game.sprites[i].frameW) {
									return true;
								}
								break;
							}
							case 2: {
								if (this.frameH - b3 <= game.sprites[i].posY - game.sprites[i].frameH) {
									return true;
								}
								break;
							}
							case 3: {
								if (this.frameH - b3 >= game.sprites[i].posY) {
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
