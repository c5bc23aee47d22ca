/*
 * A switch whose charge, called strength, leaks by one every 20 updates and which opens once
 * strength reaches 4. Row entry 10 gives transId. When the trigger animation finishes,
 * game.cartoonPending is set and the action value picks what happens: a cartoon, a single
 * transition, one transition per stage from hold up to limit, a packed hold and limit, or a reset.
 * Every transition goes through applyTransition with the current action and hold, so any change to
 * hold made first is what gets sent.
 */
package app.scene;

public final class OrganSwitch extends Sprite {
	// -- mechanism
	private byte action;
	private byte hold;
	private byte limit;
	private byte resetState;
	private byte triggerState;
	private byte delay;
	private byte index = 0;
	private boolean armed = false;
	private boolean opening = false;
	// -- transition
	private byte transId = 0;

	public OrganSwitch() {
	}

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
		// A value of -1 means no cartoon; a single stage then runs the transition directly.
		this.transId = (byte) def[10];
		// -- resolve frame metrics
		this.frameW = act_02.ResourceLoader.drawPoints[picIndex][actionState << 1];
		this.frameH = act_02.ResourceLoader.drawPoints[picIndex][(actionState << 1) + 1];
		this.triggered = false;
		this.active = true;
	}

public final void update() {
		// -- decay strength on timer
		this.timer--;
		if (this.timer <= 0) {
			if (!this.done)
				this.strength--;

			if (strength <= 0)
				strength = 0;
			this.timer = 20;
		}
		int step = 0;
		try {
			super.update();
			// -- hold toggle state when charged
			if (this.actionState == this.triggerState && this.tickCount >= (this.strength << 2)) {
				this.tickCount = (short) (this.strength << 2);
			}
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
				this.setFrame(this.delay);
				// -- request cartoon timing
				game.cartoonPending = true;
				step = 8;
				switch (this.action) {
				case 5: // '\005'
				case 1: // '\001'
				case 8: // '\b'
				case 11: // '\013'
				case 12: // '\f'
					// Equal hold and limit mean there is only one stage.
					if (this.hold == this.limit) {
						if (transId != -1) {
							game.startCartoon(transId, action, hold);
							System.out.println("  open trans  by cartoon.... ");
						} else {
							System.out.println("  open trans .... ");
							this.applyTransition();
						}
					} else {
						// -- run staged continuous transitions
						for (int stage = hold; stage < limit + 1; stage++) {
							applyTransition();
							this.hold++;
						}
					}
					break;

				case 3: // '\003'
				case 6: // '\006'
				case 7: // '\007'
					applyTransition();
					break;

				// -- encode hold/limit pair
				case 9: // '\t'
					// Packs hold into the high four bits and limit into the low four, so hold 2
					// and limit 3 give 35. A hold of 8 or more wraps negative as a byte.
					this.hold = (byte) (this.hold << 4 | this.limit);
					applyTransition();
					break;

				// -- reset switch state
				case 10: // '\n'
					// Returns to the reset frame and clears strength, so the switch must be
					// charged again before it reopens.
					this.setFrame(resetState);
					applyTransition();
					this.strength = 0;

					break;

				case 2: // '\002'
				case 4: // '\004'
				default:
					break;
				}
				step = 9;
				this.opening = false;
			}

			step = 3;
			// -- close sequence trigger
			if (this.triggered) {
				// A trigger only moves the switch from the reset action to the trigger action; in
				// any other state it is simply cleared.
				if (this.actionState == this.resetState) {
					step = 6;
					this.actionState = triggerState;
				}

				this.triggered = false;
			}
		} catch (Exception ex) {
			System.out.println((new StringBuffer()).append("OrganSwitch  update ex = ").append(ex)
					.append("  bug = ").append(step).toString());
		}
	}
        private void applyTransition() {
            game.runTransition(action, hold);
            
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
	public final int getStrength() {
		return this.strength;
	}
        @Override
	 public final boolean isActive() {
                return this.triggered;

        }
        @Override
	public final int getType() {
		return this.type;
	}
        @Override
	public final void markDone(boolean ignored) {
                this.done = true;
        }
        @Override
	public final void setStrength(int strength) {
                this.strength = strength;
        }
        @Override
	public final void setActive(boolean triggered) {
               this.triggered = triggered;

        }
        @Override
	public final void setTimer(int ticks) {
		this.timer = ticks;
	}
        @Override
	public final void setFlag(boolean flag) {
		this.armed = flag;
	}
        @Override
	public final int[] getHitBox() {
		return this.getBorder();
	}
       
}
