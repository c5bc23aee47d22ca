/*
 * Runs short-lived effect sprites kept in Game.projectiles. spawnProjectile fills an inactive
 * slot, and it does nothing when none is free. Each update first counts lifeTime down, once per
 * update after the animation for the current actionState has passed its last frame. It then
 * applies the behaviour for the subType: following the player, queuing event 22 at tick 5,
 * spawning a follow-up projectile, being tied to Game.sceneBusy, or sliding by bounceOffsets.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class Projectile extends GameSprite {
	byte subType;

	private short lifeTime;

	/**
	 * 20 steps of +3 followed by 20 of -3. Removal happens when fallIndex reaches 39, so indices 0
	 * to 38 are applied: 20 times +3 and 19 times -3, a net shift of 3.
	 */
	private static byte[] bounceOffsets = new byte[] { 3, 3, 3, 3, 3, 3, 3, 3,
			3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, -3, -3, -3, -3, -3, -3, -3, -3,
			-3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3 };
	private byte fallIndex;
	private boolean flag = false;

	Projectile() {
		active = false;
	}

	public static void spawnProjectile(int posX, int posY, int lifeTime,
		int picIndex, int action, int velX, int drawMode,int subType) {
		Projectile shot;
		if ((shot = (Projectile) Game.findInactive(Game.projectiles)) == null) {
		    return;
		}
	
		shot.posX = posX;
		shot.posY = posY;
		shot.prevX = shot.posX;
		shot.prevY = shot.posY;
		shot.picIndex = picIndex;
		shot.lifeTime = (short) lifeTime;
		shot.actionState = (byte) action;
		shot.active=true;
		shot.tickCount=0;
		shot.fallIndex=0;
		shot.subType=(byte) subType;
		shot.drawMode=(byte) drawMode;
	    }

public final int[] getBorder() {
	// picIndex 2 covers the whole screen. subType 33 takes its width from bulletSize at the
	// current tickCount and its height from drawPoints.
	switch (picIndex) {

	case 2:
		return Game.getScreenRect();
	default: {
		}
	}
		switch (subType) {

		case 33:

			short[] bulletSize = { 12, 12, 120, 120, 120, 120, 120, 120, 60, 60, 60 };

			return new int[] {
					posX,
					posY
							+ ResourceLoader.frameOffsets[picIndex][(actionState << 1) + 1],
					Math.abs(bulletSize[tickCount]),
					ResourceLoader.drawPoints[picIndex][(actionState << 1) + 1] };

		}
	
	return super.getBorder();
}

public final void update() {
	tick();

	if (lifeTime >= 0
			&& tickCount > ResourceLoader.layerAnimation[picIndex][actionState].length - 1) {
		lifeTime--;
		
			// picIndex 5 and subType 32 are never removed here; subType 32 is ended through
			// Game.sceneBusy instead.
			if (lifeTime <= 0&&picIndex!=5&&subType != 32) {
				active = false;
			}
		
		
	}

	if (findPlatform() == 0) {
		prevY = platformY;
		velY = 0;

	} else {
		platformIndex = -1;
		onGround = false;
	}

	// Position is restored from prevX and prevY after the platform check. Changes made to prevX
	// below therefore show up on the next update.
	posX = prevX;
	posY = prevY;

	// SubTypes 0, 2 and 27 are pinned to the player's previous position and skip the other
	// behaviours.
	if (subType == 2 || subType == 27) {
		posX = Game.player.prevX;
		posY = Game.player.prevY;
		return;
	} else
		 if (subType == 0) {
			posX = Game.player.prevX;
			posY = Game.player.prevY;
			return;
		} else if (subType == 17) {
			if (tickCount == 5) {
				EventScheduler.enqueue(22, 0,
						0);
			}
		} else if (subType == 18) {
			if (tickCount == 5) {
				
				EventScheduler.enqueue(22, 0,
						0);
			}
		} else if (subType == 9) {
			// Once its animation has passed the last frame, subType 9 spawns a picIndex-12 effect
			// 40 below itself.
			if (tickCount > ResourceLoader.layerAnimation[picIndex][actionState].length - 1) {
			
				spawnProjectile(posX, posY + 40, 1,
						12, 0, 0, 0,8);
				
			}
		} else if (subType == 19) {
			if (tickCount == 5) {
			    EventScheduler.enqueue(22, 0, 0);
			}
		}else if (subType == 32) {
					// SubType 32 lives only while Game.sceneBusy is set.
					if (!Game.sceneBusy) {
						if(active){
							active=false;
						return;
						}
					}
				}
			else if (subType == 31) {
				
				// Once its animation has passed the last frame, subType 31 spawns a subType-32
				// effect with lifeTime 10 and returns.
				if (tickCount > ResourceLoader.layerAnimation[picIndex][actionState].length - 1) {
					
					spawnProjectile(posX, posY, 10,
							20, 1, 0, 0,32);
					return;
				}
			}
		else if (subType == 10) {
			prevX -= bounceOffsets[fallIndex];

			advanceBounce();
			if (fallIndex == bounceOffsets.length - 1) {
				active = false;
				fallIndex = 0;
				return;
			}
		} else if (subType == 14) {
			prevX += bounceOffsets[fallIndex];

			advanceBounce();
			if (fallIndex == bounceOffsets.length - 1) {
				active = false;
				fallIndex = 0;
			}
		}
	
	}

	/**
	 * Stops at the last index, which the callers treat as the end of the slide.
	 */
	private void advanceBounce() {
		if (fallIndex < bounceOffsets.length - 1) {
			this.fallIndex++;
		}

	}

	public final void draw(Graphics g) {
		super.draw(g);
	}

}
