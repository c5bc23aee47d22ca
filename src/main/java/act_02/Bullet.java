/*
 * Moves pooled bullets each frame in one of several motion modes picked by stats[5]. It then ends
 * them when they reach a platform, a floor tile, the player's attack or the edge of the view.
 * spawnBullet and spawnBulletWithSpeed take an inactive bullet from a pool through
 * Game.findInactive, fill its position, stats slots and velocity, and mark it active; update then
 * reads those same slots. Some falling kinds spawn Projectile effects and screen quakes when they
 * land. draw builds each frame from ResourceLoader frame pieces and places the pieces from the
 * other side when velX is negative.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet extends GameSprite {
	int timer;
	private byte hitCount;

	private int imageId;

	/**
	 * Slots as used here: 0 is the radius step, 1 the radius, 2 and 3 the orbit origin, 4 the
	 * cosTable angle index, 5 the motion mode, 6 the mode-5 direction flag, 8 the start X, 9 the
	 * delay before mode 5 speeds up, 10 a frame counter, and 11 the patrol distance.
	 */
	short stats[] = new short[12];

	Bullet() {
		active = false;

	}

	public final void update() {
		if (Game.isPaused())
			return;
		int debug = 0;
		try {
			tick();

			switch (stats[5]) {
			// Gravity mode: velY grows by 2 each frame and picks a pose from -4, -2, 0/2 and 4 or
			// more, while odd values keep the current pose. Because state 2 is one of the break
			// conditions, once the pose reaches 2 it stays there.
			case 2:
				posX += velX;
				posY += velY;
				if (stats[5] == 2)
				for (velY += 2; true;) {
					if (picIndex == 1 || actionState == 6 || actionState == 2)
						break;
					if (velY == -4) {
						actionState = 2;
					} else if (velY == -2) {
						actionState = 3;
					} else if (velY == 0 || velY == 2) {
						actionState = 4;
					} else if (velY >= 4) {
						actionState = 5;
					}
					break;
				}

				break;
			case 5:
				posX += velX;
				// The post-increment compares the old count, so with stats[9] at 5 the counts 0 to
				// 4 fail and the speed-up begins on the sixth update. After that velX changes by 1
				// every frame, upward when stats[6] is 1 and downward otherwise.
				if (stats[10]++ >= stats[9])
					for (velX += stats[6] != 1 ? -1 : 1; true;)
						break;

				break;

			case 0:
				posX += velX;
				break;
			case 3:
			default:
				// Orbit mode sets the position from the origin, not from the last position. Adding
				// 10 to the index moves a quarter of the 40-step cycle, so velY uses the other
				// axis. The >>6 divides by 64, so a table value of 64 gives an offset equal to the
				// radius.
				stats[1] += stats[0];
				velX = (stats[1] * ResourceLoader.cosTable[stats[4]]) >> 6;
				velY = (stats[1] * ResourceLoader.cosTable[(stats[4] + 10) % 40]) >> 6;
				posX = stats[2] + velX;
				posY = stats[3] + velY;
				break;
			case 4:
				// Patrol: once the bullet is at least stats[11] (100) from its start X, stats[10]
				// counts 1 to 4 while posX holds still. At 5 it flips velX, adds one to hitCount
				// and resets the counter. After 3 flips the bullet is removed.
				if (Math.abs(posX - stats[8]) >= stats[11]) {
					stats[10]++;
					if (stats[10] >= 5) {
						hitCount++;

						velX = -velX;
						stats[10] = 0;
					}
				}

				if (stats[10] <= 0)
					posX += velX;
				if (hitCount >= 3) {
					active = false;
					hitCount = 0;
				}
				break;

			}

			prevX = posX;
			prevY = posY;

			// A result of 0 means the bullet touched a platform, so it is snapped to platformY and
			// removed. Otherwise the platform link and the onGround flag are cleared.
			if (findPlatform() == 0) {
				prevY = platformY;
				velY = 0;
				this.active = false;
			} else {
				platformIndex = -1;
				this.onGround = false;
			}

			// falling bullets stop on solid tiles and spawn their effect
			if (!onGround)

				if (picIndex == 1
						&& (actionState == 14 || actionState == 17
								|| actionState == 2 || actionState == 1)
						|| picIndex == 12
						&& (actionState == 3 || actionState == 5)
						|| picIndex == 2 && actionState == 2) {
					// left and right are the same tile, so only one column is tested. bottom << 4
					// multiplies by 16 to place the bullet at the start of that tile row.
					int left = Game.toTile(posX);
					int right = Game.toTile(posX);
					int bottom = Game.toTile(posY);
					boolean landed = false;
					for (int column = left; column <= right; column++) {

						if (Actor.isFloorTile(Game.tileAt(column, bottom),
								velY)) {
							velY = 0;
							landed = true;
							posY = bottom << 4;
							break;
						}

					}
					if (landed) {
						posY = bottom << 4;
						velY = 0;
						stats[0] = 0;
						active = false;
						// The landing effect depends on the pose. Pose 3 also fires a mode-0
						// bullet moving left at speed -5 from the landing point.
						switch (actionState) {

						case 2: {
							Projectile.spawnProjectile(posX, posY + 40, 1, 12, 6, 0,
									0, 20);
						}
							break;
						case 5: {
							Game.startQuake(-1, 0, -1,
									7);
							Projectile.spawnProjectile(posX, posY + 20, 1, 12, 0, 0, 0,
									8);
						}
							break;

						case 3: {
							Game.startQuake(-1, 0, -1,
									7);
							Projectile.spawnProjectile(posX, posY + 60, 1, 12, 0, 0, 0,
									8);
							spawnBullet(0, -5, 0, 50, posX, posY, 12, 4,
									Game.enemyBullets, 0);
						}

							break;
						case 17: {
							Projectile.spawnProjectile(posX, posY + 7, 1, 23, 0, 0, 0,
									24);
						}

							break;
						case 6:
							Projectile.spawnProjectile(posX, posY, 12, 6, 0, 0, 0, 20);

							break;
						case 1: {
							Projectile.spawnProjectile(posX, posY, 1, 21, 0, 0, 0, 15);
						}
							break;
						case 14:
							Projectile.spawnProjectile(posX, posY, 1, 21, 1, 0, 0, 15);
							Game.startQuake(-1, 5,
									-1, Painter.spreads[5].length - 1);

							break;
						default:
							break;
						}

					}

				}

			// Patrol bullets skip the attack and view checks, so they end only by three flips or
			// by touching a platform.
			if (stats[5] == 4) {

			} else {
				if (actionState == 0) {
					debug = 1;

					// A bullet in pose 0 that overlaps the player's attack is removed and replaced
					// by another pose-0 bullet. The new bullet gets a random speed below 10 and a
					// random X offset below 16. Player type 1 does not cancel bullets this way.
					if (rectsOverlap(getBorder(),
							Game.player.getAttackBorder(Game.player.type))
							&& Game.player.type != 1) {
						debug = 2;
						this.active = false;
						debug = 3;
						spawnBullet(0, Painter.randomBelow(10), 0, 28, posX
								+ Painter.randomBelow(16), posY, 1, 0, Game.enemyBullets, 0);
					}
				}

				if (!Game.useSceneBounds()) {
					if (!Game.intersects(getBorder(),
							Game.getScreenRect()))
						this.active = false;
				} else {
					if(Game.intersects(getBorder(),
							Game.getSceneRect())){
						
					}else
					this.active = false;
				}

			}
		} catch (Exception e) {
			// debug holds the last step reached, so the printed value shows where the exception
			// happened.
			System.out.println("      updateBullet er  = " + e
					+ "       ,   debug  = " + debug);
		}

	}

	public final void draw(Graphics g) {
		int debug = 0;

		try {
			updateFrame();
			debug = 1;
			short[] parts = ResourceLoader.framePieces[picIndex][frameIndex];
			int layerX, layerY;
			short region[] = null;
			debug = 2;

			// Each piece has 4 entries: a signed image id, a signed 1-based clip index, an X
			// offset and a Y offset. quadrantOf reads the two signs.
			int length = parts.length / 4;

			for (int j = 0; j < length; j++) {

				int index = j << 2;
				region = ResourceLoader.clipRects[picIndex][Math.abs(parts[index + 1]) - 1];

				layerY = posY + parts[index + 3] - Game.cameraY;
				byte flip = quadrantOf(parts[index], parts[index + 1]);

				imageId = Math.abs(parts[index]);
				debug = 3;
				Image image = null;
				// Image ids 75 and 4 are drawn from Game.extraImages; all other ids come from
				// Game.images.
				if (imageId == 75) {
					image = Game.extraImages[41];
				} else if (imageId == 4) {
					image = Game.extraImages[19];
				} else {
					debug = 4;
					image = Game.images[imageId];
				}
				debug = 5;
				if (velX >= 0) {
					debug = 6;
					Painter.drawFrame(g, region, posX
							+ parts[index + 2] - Game.cameraX,
							layerY, flip, image);
				} else {

					debug = 7;
					// When facing left, the piece's X offset and its clip width are both
					// subtracted, so the piece ends where it would otherwise have started.
					layerX = posX
							- parts[index + 2]
							- ResourceLoader.clipRects[picIndex][Math
									.abs(parts[index + 1]) - 1][2] - Game.cameraX;

					Painter.drawRegionFrame(g, region[0], region[1], region[2],
							region[3], layerX, layerY, 1, image);

				}

			}

		} catch (Exception ex) {
			System.out.println("draw bullet ex  "+ex+"imageIndex = "+imageId+" debug = "+debug+"frameIndex=  "+frameIndex);
		}

	}
	public final int[] getBorder() {
		return super.getBorder();
	}

	/**
	 * Adds steps 0, 2, 4 and so on until the running sum passes distance, and returns the step
	 * reached. For distance 100 the sums go 0, 2, 6, 12 and on up to 90, then 110, which returns
	 * 22. A direction of 0 or less returns the negative value.
	 */
	private static int computeSpeed(int distance,int direction) {
		int step = 0;
		int sum = 0;
		while (sum <= distance) {
			sum += step;
			step += 2;
		}

		if (direction > 0) {
		} else {
			step = -step;
		}
		return step;
	}

	static Bullet spawnBullet(int unused, int speedX, int speedY, int damage,
			int posX, int posY, int picIndex, int action, Bullet pool[],
			int mode) {

		Bullet bullet;
		// Returns null when every bullet in the pool is active, so callers must expect that no
		// bullet was spawned.
		if ((bullet = (Bullet) Game.findInactive(pool)) == null)
			return null;

		bullet.posX = posX;
		bullet.posY = posY;
		bullet.stats[8] = (short) bullet.posX;
		bullet.stats[2] = (short) posX;
		bullet.stats[3] = (short) posY;
		bullet.stats[5] = (byte) mode;
		bullet.stats[4] = 0;
		bullet.stats[11] = 100;
		// Patrol mode takes only the sign of speedX; its speed is computed from the distance of
		// 100, which gives 22 or -22.
		if (mode == 4) {
			bullet.velX = Bullet.computeSpeed(bullet.stats[11], speedX);
		} else {
			// The byte cast wraps any speed outside -128 to 127.
			bullet.velX = (byte) speedX;
		}

		bullet.velY = (byte) speedY;
		bullet.picIndex = picIndex;
		bullet.stats[6] = 0;
		bullet.stats[9] = 5;
		bullet.timer = (short) damage;
		bullet.actionState = (byte) action;
		bullet.active = true;
		bullet.tickCount = 0;

		return bullet;
	}

	/**
	 * Sets the angle index and the radius step, starts the radius at 5, stores the mode-5
	 * direction in stats[6] and delays the mode-5 speed-up by 20 frames.
	 */
	static Bullet spawnBulletWithSpeed(int angle, int speed, int damage,
			int posX, int posY, int picIndex, int action, Bullet pool[],int mode, int rightward ) {

		Bullet bullet;
		if ((bullet = (Bullet) Game.findInactive(pool)) == null)
			return null;
		
		bullet.posX = posX;
		bullet.posY = posY;
		bullet.stats[8] = (short) posX;
		bullet.stats[2] = (short) posX;
		bullet.stats[3] = (short) posY;
		bullet.stats[5] = (byte) mode;
		bullet.stats[4] = (byte) angle;
		bullet.stats[0] = (byte) speed;
		bullet.stats[11] = 100;
		
			// Overwritten just below; velX is finally set from speed or the patrol speed.
			bullet.velX = (byte) bullet.stats[0];

		if (mode == 4) {
			bullet.velX = Bullet.computeSpeed(bullet.stats[11], speed);
		} else {
			bullet.velX = (byte) speed;
		}
		bullet.timer = damage;
		bullet.stats[1] = 5;
		bullet.stats[6] = (short) rightward;

		bullet.picIndex = picIndex;
		bullet.active = true;
		bullet.actionState = (byte) action;
		bullet.tickCount = 0;

		// Orbit mode gets its first velocity now, so it moves before the first update; when
		// rightward is 0, velX is forced negative.
		if (bullet.stats[5] == 3) {
			bullet.velX = (bullet.stats[1] * ResourceLoader.cosTable[bullet.stats[4]]) >> 6;
			if (rightward == 0 && bullet.velX > 0) {
				bullet.velX = -bullet.velX;
			}
			bullet.velY = (bullet.stats[1] * ResourceLoader.cosTable[(bullet.stats[4] + 10) % 40]) >> 6;
		}

		// The mode-5 and patrol counter starts at 0 so that motion begins at once.
		bullet.stats[10] = 0;
		bullet.stats[9] = 20;

		return bullet;
	}

}
