/*
 * Runs one of many hazard and monster behaviours, chosen by the kind byte from the object-table
 * row. load reads the shared fields and sets triggered for type 7. For kinds that move between
 * their position and an anchor, it also reads extra row entries. update first advances the
 * animation through Sprite, then applies the rule for the kind: patrols, one-way moves, animation
 * loops, a platform that shakes and then falls, and sway phases. getHitBox and getBorder replace
 * the base box for kinds 11, 6 and 15, and they read frameIndex as update left it.
 */
package app.scene;

import act_02.GameSprite;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Sprite {

	// -- ai profile flags
	private byte kind;
	private int range;
	private int anchorPos;
	private boolean reversed = false;
	// -- appearance data
        private int[] bobOffsets={-15,-25,18,-35,36,-40,18,-35,-15,-25,-45,-35,-60,-40,-45,-35};
	/**
	 * Only the odd entries are read, as y offsets that rise by 20 up to 160 and fall back to 0.
	 * There are 17 pairs, so frameIndex 0 to 16 addresses them.
	 */
	private int[] swayY = { 0, 20, 0, 40, 0, 60, 0, 80, 0, 100, 0, 120, 0, 140, 0, 160, 0, 140, 0, 120, 0, 100, 0,
			80, 0, 60, 0, 40, 0, 20, 0, 0, 0, 0 };

	/**
	 * Has the same shape as swayY at half the size, peaking at 80.
	 */
	private int[] swayYLarge = { 0, 10, 0, 20, 0, 30, 0, 40, 0, 50, 0, 60, 0, 70, 0, 80, 0, 70, 0, 60, 0, 50, 0,
			40, 0, 30, 0, 20, 0, 10, 0, 0, 0, 0 };
	private int frameIndex = 0;
	// -- state
	private int progress;
	private boolean atEnd = false;
	private int boxW;
	private int boxH;

	/**
	 * The position in the kind 11 shake pattern.
	 */
	private int stepIndex = 0;

	public Enemy() {
	}

	/**
	 * The row gives: 0 and 1 position, 2 action, 3 type, 4 and 5 frame size, 6 cooldown, 7 speed,
	 * 8 kind, and entries from 9 onward for some kinds.
	 */
	public final void load(int spriteIndex) {
		// -- pull data
		short[] def = act_02.ResourceLoader.objectTable[spriteIndex];
		this.picIndex = 14;
		this.posX = def[0];
		this.posY = def[1];
		this.actionState = (byte) def[2];
		this.type = (byte) def[3];
		this.frameW = def[4];
		this.frameH = def[5];
		this.cooldown = (byte) def[6];
		this.velY = (byte) def[7];
		this.kind = (byte) def[8];

		// Type 7 starts with triggered set only when its action is 3.
		switch (this.type) {
		case 7: // '\007'
			if (this.actionState == 3) {
				this.triggered = true;
			} else {
				this.triggered = false;
			}

			break;

		case 8: // '\b'
			this.triggered = false;
			break;

		default:
			this.triggered = false;
			break;
		}
		this.active = true;
		this.frameIndex = 0;
		switch (kind) {
		case 0: // '\0'
		case 5: // '\005'
		case 7: // '\007'
		case 8: // '\b'
		case 10: // '\n'
		case 12: // '\f'
		default:
			break;

		// -- config lift/floor hazards
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
			// anchorPos lies range below the start. For example, posY 100 with range 40 gives an
			// anchor of 140, and a negative range puts the anchor above.
			this.range = def[9];
			this.anchorPos = this.posY + this.range;
			break;

		case 9: // '\t'
			this.range = def[9];
			// Like kinds 1 to 4, but along x: posX 50 with range 30 gives an anchor of 80.
			this.anchorPos = this.posX + this.range;
			break;

		case 11: // '\013'
			// Kind 11 also takes its own hit box width and height from entries 9 and 10.
			this.boxW = def[9];
			this.boxH = def[10];
			this.range = def[11];
			this.anchorPos = this.posY + this.range;
			break;

		// hidden until activated
		case 13: // '\r'
		case 14: // '\016'
			this.active = false;
			break;

		}
	}

	public final void update() {
		super.update();

		switch (kind) {
		case 0: // '\0'
		case 17: // '\021'
			if (this.actionState == 5 && this.isFinished()) {
				this.setFrame(4);
			}
			return;

		// Starts moving up, then turns down once it passes anchorPos - range and up again once it
		// passes anchorPos. With posY 100 and range 40 it swings between about 100 and 140.
		case 1: // '\001'
			// -- toggle up/down patrol
			if (this.reversed) {
				this.posY += this.velY;
				if (this.posY > this.anchorPos) {
					this.reversed = false;
				}
			} else {
				this.posY -= this.velY;
				if (this.posY < (this.anchorPos - this.range)) {
					this.reversed = true;
				}
			}
			break;

		// With a positive range it moves down to the anchor and snaps back to the start. With a
		// negative range it moves up to the anchor above, then snaps back to anchorPos - range,
		// which is the start.
		case 2: // wrapping patrol, jumps back to the start point
			// --- positive range
			if (this.range > 0) {
				this.posY += this.velY;
				if (this.posY >= this.anchorPos) {
					this.posY = this.anchorPos - this.range;
				}
				// --- negative range
			} else if (this.range < 0) {
				this.posY -= this.velY;
				if (this.posY <= this.anchorPos) {
					this.posY = this.anchorPos - this.range;
				}
			}
			break;

		// Moves one step at a time toward the anchor and stops once it passes it. A range of zero
		// leaves the object where it is.
		case 3: // '\003' moves once until the anchor
			// positive
			if (this.range > 0) {
				// go up
				if (this.posY <= this.anchorPos) {
					this.posY += this.velY;
				}
				return;
			}
			// negative
			if (this.range < 0) {

				if (this.posY >= this.anchorPos) {

					this.posY -= this.velY;

				}
				return;

			}

			break;
		// Like kind 3, but once it passes the anchor the object is deactivated instead of
		// stopping.
		case 4: // '\004' moves once, then hides
			// positive
			if (this.range > 0) {

				if (this.posY <= this.anchorPos) {

					this.posY += this.velY;

				} else {
					this.active = false;

				}
				return;
			}
			// negative
			if (this.range < 0) {

				if (this.posY >= this.anchorPos) {

					this.posY -= this.velY;

				} else {
					this.active = false;

				}
				return;

			}

			break;

		case 5: // '\005'
			// Once done, the animation is pinned at its first tick and the cooldown is cleared.
			if (this.done) {
				this.tickCount = 0;
				this.cooldown = 0;
			}
			break;

		case 6: // '\006'
			this.updateFrame();
			// frameIndex advances every four ticks and picks the bob offset pair that getBorder
			// uses.
			this.frameIndex = this.tickCount / 4;
			break;

		// While triggered, actions 0 or 3 go to 1, then to 2 once 1 finishes. While not triggered,
		// actions 1 or 2 go to 3, then to 0 once 3 finishes.
		case 7: // '\007'
			if (this.triggered) {
				if (this.actionState == 0 || this.actionState == 3) {
					this.setFrame(1);
				}
				if (this.actionState == 1 && this.isFinished()) {
					this.setFrame(2);
				}
			} else {
				if (this.actionState == 2 || this.actionState == 1) {
					this.setFrame(3);
				}
				if (this.actionState == 3 && this.isFinished()) {
					this.setFrame(0);
				}
			}
			break;

		// -- emerging monster, rises and hides
		case 8: // '\b'
			// Here velY selects a mode rather than a speed. 0 loops the first three ticks. 1 rises
			// for 40 updates with cooldown 30, then sinks back for 40 held at tick 3. 2 holds tick
			// 3 with no cooldown.
			switch (this.velY) {
			case 0: // '\0'
				if (this.tickCount == 3) {
					this.tickCount = 0;
				}
				break;

			case 1: // '\001'
				if (this.atEnd) {
					this.progress--;
					this.cooldown = 0;
					this.tickCount = 3;
				} else {
					this.progress++;
					this.cooldown = 30;
					if (this.tickCount == 3) {
						this.tickCount = 0;
					}
				}

				if (this.progress >= 40) {
					this.atEnd = true;
				}

				if (this.progress <= 0) {
					this.atEnd = false;
				}
				break;

			case 2: // '\002'
				this.tickCount = 3;
				this.cooldown = 0;
				break;
			}
			break;

		case 9: // '\t'
			if (this.reversed) {
				this.posX += this.velY;
				if (this.posX > this.anchorPos) {
					this.reversed = false;
				}

			} else {
				this.posX -= this.velY;
				if (this.posX < (this.anchorPos - this.range)) {
					this.reversed = true;

				}
			}
			break;

		case 10: // '\n'
			if (this.done) {
				this.cooldown = 0;
				this.active = false;
			}
			break;
		// -- wiggle grace timing
		case 11: // '\013'
			byte[] shake={-5,0,5,0,-5,0,5,0,-5,0};
			if (!this.triggered) {
				// The first player touch starts the shake and triggered keeps it from restarting.
				if (GameSprite.rectsOverlap(getHitBox(), game.player.getBorder(true))) {
					this.done = true;
					this.triggered = true;
				}
			}
			if (this.done) {
				// The pre-increment adds shake[1] through shake[9], one per update. These sum to
				// zero, so the platform ends where the shake began.
				if (this.stepIndex++ < shake.length-1) {
					this.posX += shake[this.stepIndex];
				} else {
					this.stepIndex = 0;
					// After the shake, velY 5 turns on the fall below, and strength is raised and
					// then capped at 4.
					this.velY = 5;
					this.strength++;
					this.done = false;
				}
			}
			if (this.velY >= 5) {
				if (!this.done) {
					// cap strength at 4
					if (this.strength > 3) {
						this.strength = 4;
					}
					// positive
					if (this.range > 0) {
						// go up
						if (this.posY <= this.anchorPos) {
							// The fall speeds up by 2 each update. With velY 5, 7, 9, the object
							// moves 5, then 12, then 21 past where the fall began.
							this.posY += this.velY;
							this.velY += 2;
						} else {
							this.active = false;

						}
						return;
					}
					// negative
					if (this.range < 0) {

						if (this.posY >= this.anchorPos) {

							this.posY -= this.velY;
							this.velY += 2;

						} else {
							this.active = false;

						}
						return;

					}
				}
			}
			break;

		case 13: // '\r'
			// Once done, the tick is held at 3.
			if (this.done && this.tickCount > 3) {
				this.tickCount = 3;
			}
			break;

		case 14: // '\016'
			if (this.actionState == 41) {
				if (this.active && this.isFinished()) {
					this.setFrame(50);
				}
			}
			break;

		case 15: // '\017'
			switch (this.actionState) {
			case 48: // '0'
				// Phase offset from the frame id so objects sharing an action do not sway in step.
				this.frameIndex = super.frameIndex % 133;
				break;

			case 49: // '1'
				this.frameIndex = super.frameIndex % 150;
				break;

			case 51: // '3'
				this.frameIndex = super.frameIndex % 167;
				break;

			case 52: // '4'
				this.frameIndex = super.frameIndex % 184;
				break;

			case 50: // '2'
			default:

				break;
			}
			break;

		}
	}

        @Override
	public final int[] getHitBox() {
		// Kind 11 places a box of boxW by boxH at the frame offset of the current action. Every
		// other kind uses the base border.
		switch (kind) {
		// -- custom hit box size

		case 11: // '\013'
		return new int[] {
				this.posX + act_02.ResourceLoader.frameOffsets[this.picIndex][this.actionState << 1],
				this.posY + act_02.ResourceLoader.frameOffsets[this.picIndex][(this.actionState << 1) + 1],
				this.boxW, this.boxH };
                default:
			return super.getBorder();
		}
	}

	public final void draw(Graphics g) {
		super.draw(g);
	}

        @Override
	public final int[] getBorder() {
		switch (kind) {
		// -- bobbing bounds
		case 6: // '\006'
                        // frameIndex picks the offset pair. For example, frameIndex 1 reads 18 and
                        // -35 and gives a 30 by 25 box there.
                        return new int[] { this.posX + bobOffsets[this.frameIndex<<1],
                                this.posY + bobOffsets[(this.frameIndex << 1) + 1], 30, 25 };

		case 15: // '\017'
			// Each sway action reads the same frameIndex that update reduced for that action, so
			// an action other than 48, 49, 51 or 52 uses the plain border.
			switch (this.actionState) {
			case 48: // '0'
				// Actions 48 and 49 move the border down or up by swayY; 51 and 52 do the same by
				// the smaller table.
				return new int[] { this.posX, this.posY + swayY[(this.frameIndex << 1) + 1],
						act_02.ResourceLoader.drawPoints[this.picIndex][this.actionState << 1],
						act_02.ResourceLoader.drawPoints[this.picIndex][(this.actionState << 1) + 1] };

			case 49: // '1'
				return new int[] { this.posX, this.posY - swayY[(this.frameIndex << 1) + 1],
						act_02.ResourceLoader.drawPoints[this.picIndex][this.actionState << 1],
						act_02.ResourceLoader.drawPoints[this.picIndex][(this.actionState << 1) + 1] };

			case 51: // '3'
				return new int[] { this.posX, this.posY + swayYLarge[(this.frameIndex << 1) + 1],
						act_02.ResourceLoader.drawPoints[this.picIndex][this.actionState << 1],
						act_02.ResourceLoader.drawPoints[this.picIndex][(this.actionState << 1) + 1] };

			case 52: // '4'
				return new int[] { this.posX, this.posY - swayYLarge[(this.frameIndex << 1) + 1],
						act_02.ResourceLoader.drawPoints[this.picIndex][this.actionState << 1],
						act_02.ResourceLoader.drawPoints[this.picIndex][(this.actionState << 1) + 1] };

			case 50: // '2'
			default:
				return super.getBorder();
			}

		// -- returns base bounds for all other kinds
		default:
			return super.getBorder();
		}
	}

        @Override
	public final int getState() {
		return this.actionState;
	}

        @Override
	public final boolean isDone() {
		return this.done;
	}

        @Override
	public final int getType() {
		return this.type;
	}

        @Override
	public final void markDone(boolean ignored) {
		this.done = true;
	}

        /**
         * velY also serves as the mode selector for kind 8 and as the fall switch for kind 11, so
         * setting it changes those behaviours as well as speed.
         */
        @Override
	public final void setSpeed(int speed) {
		this.velY = speed;
	}
        @Override
	public final int getKind() {
		return this.kind;
	}
}
