/*
 * Drives one scripted world object, which is either a sprite built from a row of
 * ResourceLoader.spriteTable (type 0) or a platform strip built from a row of
 * ResourceLoader.platformDefs (type 100). The constructor copies the row into motion state chosen
 * by the behavior code. Each call to update advances one tick: it resets a static animation,
 * orbits an ellipse through cosTable, follows a looping waypoint path, or sinks off screen. In the
 * orbit, path and non-sinking behavior-11 modes, an Actor attached through setListener is moved by
 * the same delta, while a platform only pushes its listener sideways. draw either defers to
 * GameSprite or assembles each platform cell from layerAnimation, framePieces and clipRects,
 * skipping cells outside the camera view.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MovingSprite extends GameSprite {
    int mode;
    /**
     * Row of platformDefs this platform came from; draw also uses it to index
     * platformCellPositions.
     */
    private byte pathIndex;
    byte direction;
    /**
     * Node k sits at elements 2k and 2k+1, so the path has waypoints.length / 2 nodes and loops
     * from the last node back to node 0.
     */
    public short[] waypoints;    // path nodes as x,y pairs
    private short amplitude;     // horizontal push applied to the listener
    private short type;          // 0 or 100
    private short[] cells;       // tile types for platform
    private short waitTicks;     // counter
    /**
     * For behavior 11 the sinking code reads and writes this slot rather than this object's own
     * fields.
     */
    short entryIndex;    // index into Game.movers[]
    short behavior;      // ResourceLoader.spriteTable[][1] value (1=static, 2=circular, 3=path)
    boolean paused;
    /**
     * The object that rides along; while it is null, movement affects only this sprite.
     */
    private Actor listener;
    int phase;        // 3=sinking, 4=waiting for the animation to end

    // Circle motion (behavior 2)
    private int centerX, centerY;   // circle center
    private short radiusX, radiusY; // ellipse size
    /**
     * Indexes cosTable, and the second axis is read at (angle + 10) % 40, so the table is treated
     * as 40 steps per turn with a quarter turn equal to 10 steps.
     */
    private short angle = 0;        // angle in 0-39 range (matches ResourceLoader.cosTable)

    // Path motion (behavior 3)
    private short fromIndex, toIndex;   // between waypoints
    /**
     * Pixels added to posY on each sinking tick of behavior 11; the constructor sets it to 12.
     */
    private int step;                   // vertical step
    private int[] fromPoint = new int[2];
    private int[] toPoint = new int[2];

    /**
     * Static, so one flag sets the orbit direction for every behavior-2 sprite at once.
     */
    public static boolean reverse = false;  // circular direction: true=reverse
    public static final int TYPE_WALL = 0;
    public static final int TYPE_PLATFORM = 100;
    /**
     * Counts consecutive ticks a path sprite has overshot its target node before it moves on to
     * the next segment.
     */
    private int stuckTicks = 0;

    // Vertical positions cycled through while the action state is 40
    private static short[] bounceTable = {
        70, 74, 78, 82, 86, 90, 94, 98, 102, 106, 110, 114, 118,
        120, 124, 128, 132, 136, 140, 144, 148, 152, 156, 160,
        160, 156, 152, 148, 144, 140, 136, 132, 128, 124, 120,
        118, 114, 110, 106, 102, 98, 94, 90, 86, 82, 78, 74, 70
    };
    /**
     * Current slot in bounceTable; it wraps to 0 after the last entry.
     */
    private int bounceIndex = 0;

    /**
     * 0 = sprite (from ResourceLoader.spriteTable)
     * 100 = platform (from ResourceLoader.platformDefs)
     */
    MovingSprite(int row, int type) {
        this.type = (short) type;
        switch (type) {
            case 0: {
                this.entryIndex = (short) row;
                short[] route = ResourceLoader.spriteTable[row];
                this.behavior = route[1];
                switch (this.behavior) {
                    case 1: {
                        this.velY = 0;
                        this.velX = 0;
                        break;
                    }
                    case 2: {
                        this.velX = route[5];
                        this.centerX = route[3];
                        this.centerY = route[4];
                        this.radiusX = route[8];
                        this.radiusY = route[9];
                        break;
                    }
                    case 3: {
                        // Entries 0 to 7 of a route row are header fields, and from entry 8 on the
                        // row holds waypoint x,y pairs.
                        this.waypoints = new short[route.length - 8];
                        System.arraycopy(route, 8, this.waypoints, 0, this.waypoints.length);
                        this.fromIndex = 0;
                        this.toIndex = (short) (this.fromIndex + 1);
                        // Heading of the first segment, from node 0 toward node 1, as an index
                        // into cosTable.
                        this.angle = (short) Painter.directionOf(this.waypoints[this.toIndex << 1] - this.waypoints[this.fromIndex << 1], this.waypoints[(this.toIndex << 1) + 1] - this.waypoints[(this.fromIndex << 1) + 1]);
                        this.fromPoint[0] = this.waypoints[this.fromIndex << 1];
                        this.fromPoint[1] = this.waypoints[(this.fromIndex << 1) + 1];
                        this.toPoint[0] = this.waypoints[this.toIndex << 1];
                        this.toPoint[1] = this.waypoints[(this.toIndex << 1) + 1];
                        // For path motion velX is the speed per tick and velY is the distance
                        // covered along the current segment, so velY starts at 0.
                        this.velX = route[5];
                        this.velY = 0;
                        break;
                    }
                    case 4: {
                        this.waypoints = new short[route.length - 8];
                        System.arraycopy(route, 8, this.waypoints, 0, this.waypoints.length);
                        break;
                    }
                    case 11: {
                        this.phase = 4;
                        this.step = 12;
                        this.mode = 0;
                        this.waitTicks = 0;
                    }
                }
                // Every behavior starts at route[3], route[4], which for behavior 2 is also the
                // circle center.
                this.posX = route[3];
                this.posY = route[4];
                this.paused = route[6] != 0;
                this.picIndex = 0;
                this.actionState = (byte) route[0];
                this.listener = null;
                this.active = true;

                // route[5] is the speed for behaviors 2 and 3, and a value of -1 hides the sprite
                // for every behavior.
                this.visible = route[5] != -1;
                break;
            }
            case 100: {
                short[] route = ResourceLoader.platformDefs[row];
                this.posX = route[0];
                this.posY = route[1];
                this.frameW = route[2];
                // The height is one pixel taller to pair with the posY - 1 used by getBorder.
                this.frameH = (short) (route[3] + 1);
                this.direction = (byte) route[4];
                this.amplitude = route[5];
                this.cells = new short[route.length - 6];
                System.arraycopy(route, 6, this.cells, 0, this.cells.length);
                this.pathIndex = (byte) row;
                this.picIndex = 8;
            }
        }
    }

    @Override
    public final int[] getBorder() {
        switch (type) {
            case 100: {
                // A new array each call with its top raised one pixel; for posY 100 and route[3]
                // 16 this gives a top of 99 and a height of 17, so the bottom lies at 116.
                return new int[]{this.posX, this.posY - 1, this.frameW, this.frameH};
            }
            case 0: {
                if (!this.visible) {
                    // Hidden sprites report no border, so callers must accept null.
                    return null;
                }
                return super.getBorder();
            }
        }
        return null;
    }

    public final void update() {
        int startY;
        int startX;
        boolean outOfBounds;
        // Returning before tick() also freezes the animation of a paused object.
        if (this.paused) {
            return;
        }
        this.tick();
        // Captures the position before this tick so the listener can be moved by the exact delta.
        startX = this.posX;
        startY = this.posY;
        switch (this.type) {
            case TYPE_PLATFORM: {
                // the platform itself stays put; only the listener is pushed
                if (this.listener != null) {
                    switch (this.direction) {
                        case 0: {
                            // Direction 0 pushes the listener left by amplitude and direction 1
                            // pushes it right; any other value pushes nothing.
                            this.listener.moveBy(-this.amplitude, 0);
                            return;
                        }
                        case 1: {
                            this.listener.moveBy(this.amplitude, 0);
                        }
                    }
                }
                return;
            }
            case 0: {
                switch (this.behavior) {
                    case 1: {
                        // Once animation state 6 or 8 has played past its last frame, the sprite
                        // falls back to state 5 or 7.
                        if ((this.actionState == 6 || this.actionState == 8) && this.tickCount > ResourceLoader.layerAnimation[this.picIndex][this.actionState].length - 1) {
                            this.setFrame(this.actionState - 1);
                        }
                        return;
                    }
                    case 2: {
                        // radiusX is halved with integer division before it is scaled, so 41 acts
                        // like 40. If the cosTable entry is 64, the result is 20 * 64 >> 6 = 20
                        // pixels right of the center.
                        this.posX = this.centerX + (this.radiusX / 2 * ResourceLoader.cosTable[this.angle] >> 6);
                        this.posY = this.centerY + (this.radiusY / 2 * ResourceLoader.cosTable[(this.angle + 10) % 40] >> 6);
                        if (MovingSprite.reverse) {
                            // Reverse motion wraps from 0 to 39, and forward motion wraps past the
                            // last table index back to 0.
                            if (this.angle <= 0) {
                                this.angle = 39;
                            } else {
                                --this.angle;
                            }
                        } else {
                            this.angle++;
                            if (this.angle > ResourceLoader.cosTable.length - 1) {
                                this.angle = 0;
                            }
                        }
                        if (this.listener != null) {
                            this.listener.moveBy(this.posX - startX, this.posY - startY);
                        }
                        return;
                    }
                    case 3: {
                        // Distance grows by the speed each tick; with velX 3 the sprite is 12
                        // units along its heading after four ticks.
                        this.velY += this.velX;
                        this.posX = this.fromPoint[0] + (this.velY * ResourceLoader.cosTable[this.angle] >> 6);
                        this.posY = this.fromPoint[1] + (this.velY * ResourceLoader.cosTable[(this.angle + 10) % 40] >> 6);
                        short currentAngle = this.angle;
                        // past the target point in the direction of travel
                        if (currentAngle < 0 || currentAngle >= 10) {

                            if (currentAngle < 10 || currentAngle >= 20) {

                                if (currentAngle < 20 || currentAngle >= 30) {

                                    outOfBounds = currentAngle >= 30 && currentAngle < 40 && (this.posX > this.toPoint[0] || this.posY > this.toPoint[1]);
                                } else {
                                    outOfBounds = this.posX < this.toPoint[0] || this.posY > this.toPoint[1];
                                }
                            } else {
                                outOfBounds = this.posX < this.toPoint[0] || this.posY < this.toPoint[1];
                            }
                        } else {
                            outOfBounds = this.posX > this.toPoint[0] || this.posY < this.toPoint[1];
                        }
                        if (outOfBounds) {
                            // State 37 advances at once. In any other state the sprite is clamped
                            // to the node and waits, because each later tick overshoots again, and
                            // it only moves on when the tenth consecutive overshoot is reached.
                            if (this.actionState == 37 || ++this.stuckTicks >= 10) {
                                this.stuckTicks = 0;
                                this.posX = this.toPoint[0];
                                this.posY = this.toPoint[1];
                                this.fromIndex = this.toIndex;
                                // After the last node the target wraps to node 0, so the path runs
                                // as a closed loop.
                                this.toIndex = (short)(this.toIndex >= this.waypoints.length / 2 - 1 ? 0 : this.toIndex + 1);
                                this.angle = (short) Painter.directionOf(this.waypoints[this.toIndex << 1] - this.waypoints[this.fromIndex << 1], this.waypoints[(this.toIndex << 1) + 1] - this.waypoints[(this.fromIndex << 1) + 1]);
                                this.fromPoint[0] = this.toPoint[0];
                                this.fromPoint[1] = this.toPoint[1];
                                this.toPoint[0] = this.waypoints[this.toIndex << 1];
                                this.toPoint[1] = this.waypoints[(this.toIndex << 1) + 1];
                                // Distance is measured from the new fromPoint, so it restarts at
                                // 0.
                                this.velY = 0;
                            } else {
                                this.posX = this.toPoint[0];
                                this.posY = this.toPoint[1];
                                return;
                            }
                        }
                        // In state 40 the vertical position is taken from bounceTable, which rises
                        // from 70 to 160 and back, and the path's computed y is replaced.
                        if (this.actionState == 40) {
                            if (this.bounceIndex < bounceTable.length - 1) {
                                ++this.bounceIndex;
                            } else {
                                this.bounceIndex = 0;
                            }
                            this.posY = bounceTable[this.bounceIndex];
                        }
                        // The delta includes any bounce, so a rider follows the vertical cycle as
                        // well.
                        if (this.listener != null) {
                            this.listener.moveBy(this.posX - startX, this.posY - startY);
                        }
                        return;
                    }
                    case 11: {
                        // The wait counter is read through Game.movers[entryIndex], so this runs
                        // only while that slot holds this sprite. After 16 ticks in phase 2 the
                        // sprite begins to sink.
                        if (this.phase == 2 && Game.movers[this.entryIndex].waitTicks++ >= 16) {
                            this.phase = 3;
                        }
                        // While sinking, the sprite hides once its animation ends and drops step
                        // pixels per tick. It is deactivated once its border no longer overlaps
                        // the screen.
                        if (this.phase == 3) {
                            if (this.tickCount > ResourceLoader.layerAnimation[this.picIndex][this.actionState].length - 1) {
                                this.visible = false;
                            }
                            Game.movers[this.entryIndex].posY += this.step;
                            if (!GameSprite.rectsOverlap(Game.movers[this.entryIndex].getBorder(), Game.getScreenRect())) {
                                Game.movers[this.entryIndex].active = false;
                            }
                        }
                        // Phase 4, which the constructor sets, waits for the current animation to
                        // finish, then switches to state actionState - 2 and moves to phase 1.
                        if (this.phase == 4 && this.tickCount > ResourceLoader.layerAnimation[this.picIndex][this.actionState].length - 1) {
                            this.setFrame(this.actionState - 2);
                            this.phase = 1;
                        }
                        // A sinking sprite no longer carries its listener.
                        if (this.phase == 3 || this.listener == null) return;
                        this.listener.moveBy(this.posX - startX, this.posY - startY);
                        return;
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void draw(Graphics g) {
        switch (this.type) {
            case TYPE_WALL: {
                if (!this.visible) {
                    return;
                }
                super.draw(g);
                return;
            }
            case TYPE_PLATFORM: {
                short frame = 0;
                Image image = null;
                for (int i = 0; i < this.cells.length; ++i) {
                    // Keeps tickCount in 0 to 2, which is the frame index used within each
                    // animation row.
                    this.tickCount = this.tickCount > 2 ? 0 : this.tickCount;
                    short tileType = this.cells[i];
                    // tile types in the order of their animation rows
                    byte[] dispatchTypes = {20, 5, 1, 10};
                    for (int q = 0; q < dispatchTypes.length; ++q) {
                        if (tileType == dispatchTypes[q]) {
                            frame = ResourceLoader.layerAnimation[this.picIndex][4 * this.direction + q][this.tickCount];
                            break;
                        }
                        frame = 0;
                    }
                    this.frameIndex = frame;
                    short worldX = ResourceLoader.platformCellPositions[this.pathIndex][i << 1];
                    short worldY = ResourceLoader.platformCellPositions[this.pathIndex][(i << 1) + 1];
                    // Type 5 cells are culled as 80 pixels wide and all others as 16, against a
                    // 240 by 320 view at the camera position.
                    if (!GameSprite.isInView(worldX, worldY, this.cells[i] == 5 ? 80 : 16, 16, Game.cameraX, Game.cameraY, 240, 320)) continue;
                    short[] tileFrame = ResourceLoader.framePieces[this.picIndex][this.frameIndex];
                    // Each piece of a frame takes four shorts: image index, 1-based clip index, x
                    // offset and y offset. The signs of the first two go to quadrantOf, and their
                    // absolute values select the image and the clip.
                    for (int subSprite = 0; subSprite < tileFrame.length / 4; ++subSprite) {
                        int idx = subSprite << 2;
                        short[] subData = ResourceLoader.clipRects[this.picIndex][Math.abs(tileFrame[idx + 1]) - 1];
                        int drawX = worldX + tileFrame[idx + 2] - Game.cameraX;
                        int drawY = worldY + tileFrame[idx + 3] - Game.cameraY;
                        byte quadrant = this.quadrantOf(tileFrame[idx], tileFrame[idx + 1]);
                        // Pieces whose image is not loaded in Game.images are skipped.
                        if ((image = Game.images[Math.abs(tileFrame[idx])]) == null) continue;
                        Painter.drawFrame(g, subData, drawX, drawY, quadrant, image);
                    }
                }
            }
        }
    }

    /**
     * Passing null detaches the current rider.
     */
    final void setListener(Actor listener) {
        this.listener = listener;
    }
}
