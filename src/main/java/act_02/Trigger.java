/*
 * Stationary triggers built from one row of a ResourceLoader table chosen by kind, then tested
 * against the player each update. Kind 3 covers pickups and a damageable target that shows a
 * health bar. Kind 4 is a button whose finished press activates sprites in a range or plays a
 * cartoon. Kind 6 switches the game state when touched while Game.trackArmed is set, and kind 2
 * only supplies a fixed region. Several cases write shared static counters in TaskChecker and
 * flags in Player2.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class Trigger extends GameSprite {
	private byte kind;
	GameSprite target;
	short param;
	private byte startIndex, endIndex, cartoonId;
	private byte buttonAction = -1;

	private boolean[] used;

	Trigger(int row, int id) {
		kind = (byte) id;
		short[] data = null;
		switch (kind) {
		case 3: {
			try {
				// If reading the table fails, the error is printed and data stays null, so the
				// position below is not set.
				data = ResourceLoader.armTable[row];
				this.picIndex = 4;
				this.actionState = (byte) data[2];
				this.posX = data[0];
				this.posY = data[1];
				this.frameW = ResourceLoader.drawPoints[picIndex][actionState << 1];
				this.frameH = ResourceLoader.drawPoints[picIndex][(actionState << 1) + 1];
				this.velX = 4;
				visible = true;
			} catch (Exception ex) {
				System.out.println("candle  error " + ex);
			}
		}
			break;
		case 2:
			data = ResourceLoader.stepTable[row];
			this.frameW = data[2];
			this.frameH = data[3];
			param = data[4];
			break;

		case 4:
			data = ResourceLoader.bodyTable[row];
			cartoonId = (byte) data[2];
			startIndex = (byte) data[3];
			endIndex = (byte) data[4];
			buttonAction = (byte) (data[5]);
			this.actionState = 0;
			this.picIndex = 24;
			break;
		case 6: {
			data = ResourceLoader.trackTable[row];
			used = new boolean[8];
			this.picIndex = 9;
			this.actionState = 0;
			this.frameW = ResourceLoader.drawPoints[picIndex][actionState << 1];
			this.frameH = ResourceLoader.drawPoints[picIndex][(actionState << 1) + 1];
			// Throws if row is 8 or more, since only 8 flags exist.
			used[row] = false;
		}
			break;
		}
		// Every table row holds X and Y in entries 0 and 1.
		if (data != null) {

			this.posX = data[0];
			this.posY = data[1];
		}
		active = true;
	}

	public final int[] getBorder() {
		switch (kind) {
		case 2:
			// Kind 2 uses the width and height read from its stepTable row.
			return new int[] { posX, posY, frameW, frameH };

		}
		return super.getBorder();
	}

	public final void draw(Graphics g) {
		super.draw(g);
		if (kind == 3) {
			switch (actionState) {
			case 17:
			case 18:
				if (Game.bloodImage != null) {
					Painter.resetClip(g);
					// The bar background is 126 wide and centred on posX. The fill starts 50 left
					// of posX and is lives times 10 wide, so 7 lives give 70 pixels.
					Painter.drawRegionFrame(g, 0, 0, 126, 15,
							posX - 63 - Game.cameraX, posY - 90 - Game.cameraY,
							0, Game.bloodImage);

					Painter.drawRegionFrame(g, 0, 16,
							TaskChecker.lives * 10, 3, posX - 50
									- Game.cameraX, posY - 84 - Game.cameraY, 0,
									Game.bloodImage);

					Painter.resetClip(g);
				}
				break;

			}
		}

	}

	public final void update() {
		tick();
		try {
			// State 28 is set on every update while the player overlaps this trigger and the track
			// is armed.
			if (kind == 6 && rectsOverlap(getBorder(), Game.player.getBorder(false))&&Game.trackArmed) {
				Game.setState((byte) 28);
			}
			if (kind == 4) {
				// drop the target once it has left the trigger
				if (target != null
						&& actionState == 2) {

					boolean isPlayer = target instanceof Player2;
					// The player is tested with its own getBorder(false); any other target uses
					// the plain border.
					if (isPlayer && !rectsOverlap(
							getBorder(),
							((Player2) target)
									.getBorder(false))) {
						target = null;
					} else {
						if (!isPlayer
								&& !rectsOverlap(getBorder(),
										target.getBorder())) {
							target = null;
						}
					}
				}
				// When the press animation (state 1) passes its last frame, the trigger goes to
				// frame 2. Then each sprite from startIndex up to endIndex, excluding endIndex,
				// that is in state 8 is activated, or a cartoon plays when buttonAction is not -1.
				if (tickCount > ResourceLoader.layerAnimation[picIndex][actionState]
						.length - 1 && actionState == 1) {

					System.out.println("        turn  off.................");
					this.setFrame(2);
					for (int i = startIndex; i < endIndex; i++) {
						if (Game.sprites[i].getState() == 8) {
							if (buttonAction == -1) {
								Game.sprites[i]
										.setActive(true);
							} else {
								System.out
										.println("     cartoon  button................");

								Game.playCartoon(buttonAction,
										cartoonId, i);

							}

						}
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("     137 er = " + ex);
		}

		if (kind == 3)
			switch (actionState) {

			// Pickups add one to a player prop, remove themselves and spawn a picIndex-11 effect
			// at the player's next position, which is the position plus velocity.
			case 3:
				if (rectsOverlap(getBorder(), Game.player.getBorder(false))) {

					this.active = false;
					Game.player.props[22].value++;
					Projectile.spawnProjectile(Game.player.posX + (Game.player.velX),
							Game.player.posY + Game.player.velY, 1, 11, 3, 0, 0,
							1);

					System.out
							.println("   ga.perObj.pro[PRO_DRUGGERY_DEMON].proBaseValue  = "
									+ Game.player.props[22].value);

				}
				break;
			case 4:

				if (rectsOverlap(getBorder(), Game.player.getBorder(false))) {

					this.active = false;
					Game.player.props[21].value++;
					Projectile.spawnProjectile(Game.player.posX + (Game.player.velX),
							Game.player.posY + Game.player.velY, 1, 11, 3, 0, 0,
							1);

					System.out
							.println("   ga.perObj.pro[PRO_DRUGGERY_BLOOD].proBaseValue  = "
									+ Game.player.props[21].value);

				}
				break;
			case 15:
				if (rectsOverlap(getBorder(), Game.player.getBorder(true))) {
					// Sets a static Player2 ability flag and also counts the pickup in
					// TaskChecker.
					Player2.sprinting = true;
					this.active = false;
					Projectile.spawnProjectile(Game.player.posX + (Game.player.velX),
							Game.player.posY + Game.player.velY, 1, 11, 3, 0, 0,
							1);
					TaskChecker.killCount++;

				}
				break;
			case 16:
				if (rectsOverlap(getBorder(), Game.player.getBorder(true))) {
					Player2.jumping= true;
					this.active = false;
					Projectile.spawnProjectile(Game.player.posX + (Game.player.velX),
							Game.player.posY + Game.player.velY, 1, 11, 3, 0, 0,
							1);
					TaskChecker.hitCount++;

				}
				break;
			case 17:
			case 18:
				if (rectsOverlap(getBorder(), Game.player.getBorder(true))) {
					Game.playerInRange = true;
				} else {
					Game.playerInRange = false;
				}

				// lives drops by one on every update in which the attack overlaps, not once per
				// attack. It switches to frame 18 at 9 and to frame 19 at 0, where it is clamped.
				if (rectsOverlap(getBorder(), Game.player.getAttackBorder(0))) {
					TaskChecker.lives--;
					if (TaskChecker.lives == 9) {
						setFrame(18);
					}
					if (TaskChecker.lives <= 0) {
						TaskChecker.lives = 0;

						setFrame(19);

					}

				}

				break;
			case 19:
				// lives is shared, so it is reset to 10 for the next target once the destroy
				// animation ends.
				if (tickCount > ResourceLoader.layerAnimation[picIndex][actionState]
						.length - 1) {
					active = false;
					TaskChecker.destroyedCount++;
					TaskChecker.lives = 10;
				}
				break;

			case 34:
				if (rectsOverlap(getBorder(), Game.player.getBorder(true))) {
					Player2.blocking = true;
					this.active = false;
					Projectile.spawnProjectile(Game.player.posX + (Game.player.velX),
							Game.player.posY + Game.player.velY, 1, 11, 3, 0, 0,
							1);
					Game.player.props[16].value++;

				}
				break;

			default:
				break;
			}
	}

}
