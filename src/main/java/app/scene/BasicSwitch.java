/*
 * Loads a switch from a row of the object table and, on each update, lets a charge value called
 * strength leak away while the animation advances. Strength drops by one every 20 updates unless
 * done is set, and it never goes below zero. While the trigger action shows, the animation tick is
 * held at four times strength. At strength 4 the switch is marked done and opening. When the
 * trigger animation then finishes, it starts the cartoon, runs the transition on game and jumps to
 * the delay frame.
 */
package app.scene;

public final class BasicSwitch extends Sprite {
	private byte action;
	private byte hold;
	private byte limit;
	private byte resetState;
	private byte triggerState;
	private byte delay;
	private byte index = 0;
	private boolean opening = false;

	public BasicSwitch() {
	}

        /**
         * The row gives: 0 and 1 position, 2 action, 3 type, 4 hold, 5 limit, 6 starting and reset
         * action, 7 trigger action, 8 delay frame. Most values are narrowed to byte, so a row
         * value of 200 is stored as -56.
         */
        public final void load(int spriteIndex) {
		// -- pull data
		short[] def = act_02.ResourceLoader.objectTable[spriteIndex];
		this.picIndex = 6;
		this.posX = def[0];
		this.posY = def[1];
		this.action = (byte) def[2];
		this.type = (byte) def[3];
		this.hold = (byte) def[4];
		this.limit = (byte) def[5];
		this.actionState = def[6];
		this.resetState = (byte) def[6];
		this.triggerState = (byte) def[7];
		this.delay = (byte) def[8];
		this.index = 0;
		// -- resolve frame metrics
		this.frameW = act_02.ResourceLoader.drawPoints[picIndex][actionState << 1];
		this.frameH = act_02.ResourceLoader.drawPoints[picIndex][(actionState << 1) + 1];
		this.triggered = false;
		this.active = true;
	}

	@Override
	public final int getState() {
		return this.actionState;
	}

	@Override
	public final void update() {
		int step = 0;
		// -- decay strength on timer
		this.timer--;
		if (this.timer <= 0) {
			if (!this.done)
				this.strength--;
			if (this.strength <= 0)
				this.strength = 0;
			this.timer = 20;

		}
		try {
			super.update();
			// -- hold toggle state when charged
			if (this.actionState == this.triggerState && this.tickCount >= (this.strength << 2)) {
				this.tickCount = (short) (this.strength << 2);
			}
			// step records how far update got and is printed if an exception is caught.
			step = 1;
			if (this.strength == 4) {
				if (this.strength == 4) {
					this.done = true;
				}
				// -- start open animation
				this.opening = true;
			}
			// -- emit action when open finishes
			if (this.actionState == this.triggerState && this.opening && this.isFinished()) {
				step = 2;
				game.startCartoon(limit, action, hold);
				this.setFrame(this.delay);
				step = 8;
				game.runTransition(action,hold);
				step = 9;
				this.opening = false;
			}

			step = 3;
			// -- close sequence trigger
			if (this.triggered) {
				// A trigger only takes effect from the reset action; in any other action it is
				// cleared without effect.
				if (this.actionState == this.resetState) {
					this.actionState = triggerState;
				}

				this.triggered = false;
			}
		} catch (Exception ex) {
			System.out.println("OrganSwitch  update ex = "+ex +"  bug = "+step);

		}
	}
        @Override
	public final int getStrength() {
		return this.strength;
	}
        @Override
	public final void setStrength(int strength) {
		this.strength = strength;
	}
        @Override
	public final boolean isDone() {
		return this.done;
	}
        @Override
	public final void markDone(boolean ignored) {
		this.done = true;
	}
        @Override
	public final void setTimer(int ticks) {
		this.timer = ticks;
	}

        @Override
	public final void setActive(boolean triggered) {
		this.triggered = triggered;
	}

        @Override
	public final void setFlag(boolean flag) {
		this.sharedFlag = flag;
	}

        @Override
	public final int getType() {
		return this.type;
	}
        @Override
	public final int[] getHitBox() {
		return super.getBorder();
	}

	private static boolean sharedFlag = false;
}
