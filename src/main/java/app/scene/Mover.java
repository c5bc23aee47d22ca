/*
 * Moves, shrinks or reveals a block according to the mode read at load. It does nothing until done
 * is set, for example through markDone. Modes 0 and 1 step through fixed action numbers. Mode 2
 * slides down while its visible height shrinks, mode 3 narrows its width, and mode 4 trims from
 * the left. Modes 5 to 7 travel toward a target computed from range. velocity and travelled cut
 * the box's height and width in getBorder, getHitBox and getClipRect. The first two of these
 * return null once travelled equals frameW.
 */
package app.scene;

public final class Mover extends Sprite {

	// -- mover state
	private int velocity;
	private int travelled;
	private int mode = 0;
	private int range = 0;
	private int target = 0;
	/**
	 * Mode 5 waits this many updates at its start position before rising.
	 */
	private int holdTicks;

	public Mover() {
	}

	public final void load(int spriteIndex) {
		// -- pull data
		short[] def = act_02.ResourceLoader.objectTable[spriteIndex];
		this.picIndex = 7;
		this.posX = def[0];
		this.posY = def[1];
		this.actionState = def[2];
		this.type = def[3];
		this.mode = def[4];
		// -- resolve frame metrics
		this.frameW = act_02.ResourceLoader.drawPoints[picIndex][actionState << 1];
		this.frameH = act_02.ResourceLoader.drawPoints[picIndex][(actionState << 1) + 1];
		this.velocity = 0;
		this.travelled = 0;
		// The default step is 2 per update; mode 6 replaces it with 16.
		this.velY = 2;
		this.triggered = true;
		switch (mode) {
		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		default:
			break;

		// -- configure vertical lift mover
		case 5: // '\005'
			this.range = def[5];
			// The target lies above the start: posY 200 with range 50 gives 150. Modes 6 to 8 put
			// it below, left or right.
			this.target = this.posY - this.range;
			this.holdTicks = def[6];
			break;

		case 6: // '\006'
			this.range = def[5];
			this.target = this.posY + this.range;
			this.velY = 16;
			break;

		case 7: // '\007'
			this.range = def[5];
			this.target = this.posX - this.range;
			break;

		case 8: // '\b'
			this.range = def[5];
			this.target = this.posX + this.range;
			break;
		}
		this.active = true;
	}

	public final void setActive(boolean triggered) {
		this.triggered = triggered;

	}

	public final boolean isActive() {
		return this.triggered;
	}

	public final void update() {
		super.update();
		if (!isDone()) {
			return;
		}
		switch (this.mode) {
		case 0: // '\0'
			try {
				if (this.actionState == 0) {
					this.actionState = 1;
				}

				if (this.actionState == 1 && this.isFinished()) {
					this.actionState = 2;
				}
			} catch (Exception er) {
				System.out.println((new StringBuffer()).append("      107 er = ").append(er).toString());
			}
			break;

		case 1: // '\001'
			if (this.actionState == 3) {
				this.actionState = 4;
			}
			if (this.actionState == 4 && this.isFinished()) {
				this.actionState = 5;
				return;
			}
			break;

		case 2: // '\002'
			this.posY += this.velY;
			this.velocity -= this.velY;
			// posY grows by velY while velocity falls by velY, so the bottom edge stays put and
			// the box shrinks from the top. At -frameH the height is zero and the mover is
			// deactivated.
			if (this.velocity < -this.frameH) {
				this.velocity = -this.frameH;
				this.posY += this.frameH;
				this.active = false;
			}
			return;

		case 3: // '\003'
			// The width shrinks by velY each update. With frameW 30 and velY 2 it goes negative on
			// the 16th update, is clamped to 0 and is deactivated.
			this.frameW -= this.velY;
			if (this.frameW < 0) {
				this.frameW = 0;
				this.active = false;
				return;
			}
			break;

		case 4: // '\004'
			// The left edge moves right by velY. With frameW 30 and velY 2 it reaches 30 after 15
			// updates, and the box becomes null.
			this.travelled += this.velY;
			if (this.travelled >= this.frameW) {
				this.travelled = this.frameW;
				this.active = false;
			}
			return;
		case 5: // '\005'
			if (this.posY >= this.target) {
				// holdTicks drops on every check. With holdTicks 3 the mover rises from the fourth
				// update and stops once posY goes below target.
				if (this.holdTicks-- <= 0) {
					this.posY -= this.velY;
				}
			}
			break;

		case 6: // '\006'
			if (this.posY <= this.target) {
				this.posY += this.velY;
			}
			return;
		case 7: // '\007'
			if (this.posX >= this.target) {
				this.posX -= this.velY;
			}
			break;
		case 8: // '\b'
			System.out.println("  11111111111111111111111111 ");
			return;
		}
	}

	public final int[] getBorder() {
		if (this.frameW == this.travelled) {
			return null;
		}
		return new int[] { this.posX + this.travelled,
				this.posY + act_02.ResourceLoader.frameOffsets[picIndex][(actionState << 1) + 1], this.frameW
						- this.travelled, this.frameH + this.velocity };
	}

	public final short[] getClipRect() {
		// Each call adds the trim to drawX and drawY again, so the offset builds up with every
		// call.
		this.drawY += this.velocity;
		this.drawX += this.travelled;
		return new short[] { (short) ((this.posX - game.cameraX) + this.travelled),
				(short) (this.posY - game.cameraY), (short) (this.frameW - this.travelled),
				(short) (this.frameH + this.velocity) };
	}

	public final int getType() {
		return this.type;
	}

	public final int getState() {
		return this.actionState;
	}

	public final void setTimer(int ticks) {
	}

	public final int[] getHitBox() {
		if (this.frameW == this.travelled) {
			return null;
		} else {
			return (new int[] {

					this.posX + this.travelled,
					this.posY + act_02.ResourceLoader.frameOffsets[picIndex][(actionState << 1) + 1],
					this.frameW - this.travelled, this.frameH + this.velocity

					});
		}
	}
}
