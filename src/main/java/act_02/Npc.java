/*
 * An NPC actor built from one row of ResourceLoader.pathTable, which supplies its position,
 * starting state, picture, script list, facing, type, attack type and maximum HP. Each update
 * advances the animation, applies end-of-cycle state changes, checks boss bullet hits and the
 * scene-0 interaction key, and commits a precomputed move only in game state 9. setState turns an
 * action state into velocity and frames, and takeDamage and computeFallDistance feed it.
 * nextScriptStep starts each step of a ResourceLoader.demoScripts list, and shouldAct reports when
 * that step is done. draw adds a boss health bar, interaction markers, name labels and a ground
 * shadow.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Npc extends Actor {

    /**
     * Set only through setControlled; in scene 0 it lets the interaction key open this NPC's
     * dialog, and in draw it picks the floating marker over the name label.
     */
    private boolean controlled;
    short hp;               // NPC生命值
    short maxHp;            // NPC最大生命值，初始都为最大值

    /**
     * Also read as the threshold Y by shouldAct code 5, and written from scriptStep[1] by
     * nextScriptStep for codes 5 and 10.
     */
    private short actionParam;      // 下落动作的目标纵坐标
    /**
     * Kept across frames so the airborne shadow grows or shrinks by one pixel per draw instead of
     * jumping.
     */
    private int shadowHalfWidth;
    /**
     * Reset at the start of each computeFallDistance call and raised by 2 per loop pass, so it
     * ends as twice the number of passes.
     */
    private int loopCount = 0;      // 重力加速过程中的循环计数器
    /**
     * Stored by setDepth and read by getDepth; setState(4) sets it to 2 and uses it as the
     * per-pass velocity step of the fall calculation.
     */
    private int stateIndex;
    /**
     * Computed at the start of each update from velocity and copied to posX/posY only in game
     * state 9; shouldAct code 5 writes nextY as well so a snapped height survives that commit.
     */
    private int nextX, nextY;

    /**
     * npcIndex must name a pathTable row with at least nine entries, read in this fixed column
     * order.
     */
    Npc(int npcIndex) {
        short[] npcData = ResourceLoader.pathTable[npcIndex];
        this.posX = npcData[0];
        this.posY = npcData[1];
        this.actionState = (byte)npcData[2];
        this.picIndex = npcData[3];
        this.pendingAction = (byte)npcData[4];
        this.facing = (byte)npcData[5];
        this.type = (byte)npcData[6];
        this.attackType = (byte)npcData[7];
        this.maxHp = npcData[8];
        this.hp = this.maxHp;
        // Starting at -1 makes the increment in nextScriptStep land on entry 0 of the script list.
        this.actionIndex = -1;
        this.active = true;
        this.inPlay = true;
        // State 0 is set before nextScriptStep so velocity and frames are valid even when the first
        // scripted action returns early or pendingAction is -1.
        this.setState((byte)0);
        nextScriptStep();
    }

    //------------------------------------------------------------------------------
    public final void update() {
        // An inactive NPC neither animates nor moves, so state 4 freezes it for good unless active
        // is set again elsewhere.
        if (!this.active) {
            return;
        }

        // On the tick after the last frame, tickCount returns to 0 and the end-of-cycle rule for
        // the state runs instead of showing a frame, so frameIndex keeps its last value for that
        // tick.
        if (this.tickCount >= this.frames.length) {
            this.tickCount = 0;
            switch (this.actionState) {
                case 0:
                    // States 0 and 1 toggle each other only in scene 11 with task type 3,
                    // based on whether the stage border overlaps the zone above the NPC.
                    if (Game.sceneId == 11 && TaskChecker.taskType == 3
                            && this.isInTriggerZone()) {
                        this.setState((byte)1);
                    }
                    break;
                case 1:
                    if (Game.sceneId == 11 && TaskChecker.taskType == 3
                            && !this.isInTriggerZone()) {
                        this.setState((byte)0);
                    }
                    break;
                // States 2 and 3 play once and fall back to idle; takeDamage sets state 3, so a
                // hit animation runs one cycle and stops.
                case 2:
                    this.setState((byte)0);
                    break;
                case 3:
                    this.setState((byte)0);
                    break;
                // State 4 is the death state from takeDamage; once its animation finishes the NPC
                // is switched off.
                case 4:
                    this.active = false;
                    break;
                default:
                    break;
            }
        } else {
            // 逐帧切换动画
            this.frameIndex = this.frames[this.tickCount];
        }

        // Demo模式特殊处理
        if (this.game.stageType == 4 || this.game.stageType == 16) {
            this.updateDemo();
        }

        // Progress marker for the catch below: 0 means the failure came before the move was
        // computed, 1 after it.
        int step = 0;
        try {
            // Compute the next position and remember the current one.
            this.nextX = this.posX + this.velX;
            this.nextY = this.posY + this.velY;

            // prevX/prevY hold the position from before this tick's move, which shouldAct compares
            // against its targets.
            this.prevX = this.posX;
            this.prevY = this.posY;

            step = 1;

            // Check BOSS bullet collisions.
            if (this.type == 12 && this.picIndex == 10 && this.hp > 0) {
                Bullet bullet = (Bullet) Game.findOverlap(this.getBorder(true), this.game.bulletPool);
                if (bullet != null && bullet.active) {
                    this.takeDamage(5);
                    bullet.active = false;
                }
                bullet = (Bullet) Game.findOverlap(this.getBorder(true), this.game.bulletPool);
                if (bullet != null && bullet.active) {
                    this.takeDamage(5);
                    bullet.active = false;
                }
            }

            // Handle the interaction key while the player stands still.
            if (Game.sceneId == 0
                    && (this.game.player.actionState == 0 || this.game.player.actionState == 8)) {
                switch (this.type) {
                    case 6:
                        if (this.controlled && Game.key == 16) {
                            // Type 6 picks a script starting at 194 offset by
                            // Painter.randomBelow(5), and type 10 below does the same from 188.
                            int scriptIndex = 194 + Painter.randomBelow(5);
                            this.game.setState((byte)3);
                            this.game.startDialog(scriptIndex);
                            this.game.player.setState((byte)0);
                        }
                        break;
                    case 7:
                        if (this.controlled && Game.key == 16) {
                            // Types 7, 8 and 9 use fixed offsets from the end of Game.scriptBytes,
                            // so their dialogs stay tied to the last entries of that table.
                            int scriptIndex = Game.scriptBytes.length - 23;
                            this.game.setState((byte)3);
                            this.game.startDialog(scriptIndex);
                            this.game.player.setState((byte)0);
                        }
                        break;
                    case 8:
                        if (this.controlled && Game.key == 16) {
                            int scriptIndex = Game.scriptBytes.length - 25;
                            this.game.setState((byte)3);
                            this.game.startDialog(scriptIndex);
                            this.game.player.setState((byte)0);
                        }
                        break;
                    case 9:
                        if (this.controlled && Game.key == 16) {
                            int scriptIndex = Game.scriptBytes.length - 26;
                            this.game.setState((byte)3);
                            this.game.startDialog(scriptIndex);
                            this.game.player.setState((byte)0);
                        }
                        break;
                    case 10:
                        if (this.controlled && Game.key == 16) {
                            int scriptIndex = 188 + Painter.randomBelow(6);
                            this.game.setState((byte)3);
                            this.game.startDialog(scriptIndex);
                            this.game.player.setState((byte)0);
                        }
                        break;
                    case 11:
                        if (this.controlled && Game.key == 16) {
                            // Type 11 opens no dialog and switches the game to state 29 instead.
                            this.game.setState((byte)29);
                            this.game.player.setState((byte)0);
                        }
                        break;
                }
            }
        } catch (Exception error) {
            // The exception is only printed, so the position commit and tickCount increment below
            // still run this tick.
            System.out.println("checkOthers ERROR=  " + error + "debug=  " + step);
        }

        // Apply the computed position in phase 9.
        if (this.game.gameState == 9) {
            this.posX = this.nextX;
            this.posY = this.nextY;
        }

        // Incremented last so the next update reads the following frame, or detects the end of the
        // cycle.
        this.tickCount++;
    }

    final void setState(byte actionStateValue) {
        // States 0, 2, 3 and 8 stop the NPC, while values not listed here keep the current
        // velocity and only swap frames.
        switch (actionStateValue) {
            case 0:
            case 8:
                this.velY = 0;
                this.velX = 0;
                break;
            case 1:
                // Type 12 crawls at 1 pixel per tick, while other types take signedSpeed(6).
                if (this.type == 12) {
                    this.velX = 1;
                    this.velY = 0;
                } else {
                    this.velX = signedSpeed(6);
                    this.velY = 0;
                }
                break;
            case 2:
                this.velY = 0;
                this.velX = 0;
                break;
            case 3:
                this.velY = 0;
                this.velX = 0;
                break;
            // State 4 launches the NPC: with depth 2, computeFallDistance(2, 40) gives velocities
            // 2, 4, 6, 8, 10, 12 and distances 2, 6, 12, 20, 30, 42, so velY becomes -12.
            case 4:
                this.setDepth(2);
                this.velX = -signedSpeed(4);
                this.velY = this.computeFallDistance(this.getDepth(), 40);
                break;
            case 5:
                System.out.println("   1111111111111111");
                this.velX = -5;
                this.velY = 8;
        }

        // Update animation frames for the new state.
        this.changeFrame(actionStateValue, ResourceLoader.actionFrames[this.type]);
    }

    private boolean isInTriggerZone() {
        // The player's padded border is tested against a box that starts 50 pixels left of and 800
        // above this NPC and measures 250 by 800.
        int[] region = this.game.player.getBorder(true);
        int[] box = new int[]{this.posX - 50, this.posY - 800, 250, 800};
        if (GameSprite.rectsOverlap(region, box)) {
            // Even with an overlap, the zone counts only while Game.pendingMap or
            // Game.pendingStage is -1.
            return Game.pendingMap == -1 || Game.pendingStage == -1;
        } else {
            return false;
        }
    }

    /**
     * Each box is built from the unpadded border: for a border of {100, 50, 40, 60}, type 6 gives
     * {80, 70, 40, 60}, type 10 gives {110, 50, 32, 60}, and others give {90, 50, 60, 70}.
     */
    final int[] getHitBox() {
        if (this.type == 6) {
            int[] border = this.getBorder(false);
            return new int[]{border[0] - 20, border[1] + 20, border[2], border[3]};
        } else if (this.type == 10) {
            int[] border = this.getBorder(false);
            return new int[]{border[0] + 10, border[1], border[2] - 8, border[3]};
        } else {
            int[] border = this.getBorder(false);
            return new int[]{border[0] - 10, border[1], border[2] + 20, border[3] + 10};
        }
    }

    public final boolean checkPlayerDistance() {
        // When Game.isBlocked() is true the result is false and nearPlayer is left unchanged.
        if (Game.isBlocked()) {
            return false;
        } else {
            int distance = Math.abs(this.posX - this.game.player.posX);
            // A horizontal gap of 200 or more returns true and leaves nearPlayer unchanged; 150 to
            // 199 sets nearPlayer, so a gap of 170 sets it true and returns false; anything closer
            // clears it.
            if (distance >= 200) {
                return true;
            } else {
                if (distance >= 150) {
                    this.game.nearPlayer = true;
                } else {
                    this.game.nearPlayer = false;
                }

                return false;
            }
        }
    }

    public final void setControlled(boolean controlled) {
        this.controlled = controlled;
    }

    public final void setType(int npcType) {
        // Also records the new type in game.lastType.
        this.game.lastType = this.type = (byte)npcType;
    }

    public final void draw(Graphics g) {
        // step records how far drawing got, for the message printed in the catch.
        int step = 0;
        try {
            step = 1;
            if (this.visible) {
                step = 2;
                super.draw(g);
                step = 3;
                if (Game.sceneId == 11) {
                    // BOSS血条
                    if (this.type == 12) {
                        // The bar width is hp / 10, so 500 HP draws 50 pixels; the 126-pixel frame
                        // is centred by the -63 offset, and the bar starts 13 pixels inside it.
                        int barWidth = this.hp / 10;
                        Painter.resetClip(g);
                        Painter.drawRegionFrame(g, 0, 0, 126, 15, (this.posX - 63) - this.game.cameraX, (this.posY - 75) - this.game.cameraY, 0, this.game.bloodImage);
                        Painter.drawRegionFrame(g, 0, 16, barWidth, 3, (this.posX - 50) - this.game.cameraX, (this.posY - 69) - this.game.cameraY, 0, this.game.bloodImage);
                        Painter.resetClip(g);
                    }
                }

                if (Game.sceneId == 0) {
                    Painter.resetClip(g);
                    int[] border = this.getBorder(false);
                    // Controlled NPCs other than types 13 and 14 get a 29-by-29 marker cut from
                    // images[66]; the column comes from Painter.nextCycleValue(7, 7) times 29, and
                    // the height bobs by Painter.nextCycleValue(6, 6).
                    if (this.controlled && this.type != 13 &&
                            this.type != 14) {
                        switch (this.type) {
                            case 7:
                                g.drawRegion(this.game.images[66], Painter.nextCycleValue(7, 7) * 29, 0, 29, 29, Sprite.TRANS_NONE, (this.posX - this.game.cameraX) - (border[2] / 2) + 8, (this.posY - this.game.cameraY) - border[3] - 26 + Painter.nextCycleValue(6, 6), Graphics.TOP | Graphics.LEFT);
                                break;
                            case 8:
                                g.drawRegion(this.game.images[66], Painter.nextCycleValue(7, 7) * 29, 0, 29, 29, Sprite.TRANS_NONE, (this.posX - this.game.cameraX) - (border[2] / 2) - 4, (this.posY - this.game.cameraY) - border[3] - 26 + Painter.nextCycleValue(6, 6), Graphics.TOP | Graphics.LEFT);
                                // The branch-local offsets after the half-width term are per-type
                                // nudges of the floating marker, so changing the 29-pixel cell
                                // width or the top-left anchor shifts every case together.
                                break;
                            case 9:
                                g.drawRegion(this.game.images[66], Painter.nextCycleValue(7, 7) * 29, 0, 29, 29, Sprite.TRANS_NONE, (this.posX - this.game.cameraX) - (border[2] / 2) + 24, (this.posY - this.game.cameraY) - border[3] - 28 + Painter.nextCycleValue(6, 6), Graphics.TOP | Graphics.LEFT);
                                break;
                            case 11:
                                g.drawRegion(this.game.images[66], Painter.nextCycleValue(7, 7) * 29, 0, 29, 29, Sprite.TRANS_NONE, ((this.posX - this.game.cameraX) - (border[2] / 2) + 1) + 24, (this.posY - this.game.cameraY) - border[3] - 22 + Painter.nextCycleValue(6, 6), Graphics.TOP | Graphics.LEFT);
                                break;
                            default:
                                g.drawRegion(this.game.images[66], Painter.nextCycleValue(7, 7) * 29, 0, 29, 29, Sprite.TRANS_NONE, (this.posX - this.game.cameraX) - (border[2] / 2), (this.posY - this.game.cameraY) - border[3] - 26 + Painter.nextCycleValue(6, 6), Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // Uncontrolled NPCs of types 7, 8, 9 and 11 show a name label about 80 pixels
                    // above them, each taking its vertical offset from one of the
                    // Painter.nextCycleValue results above.
                    if (!this.controlled) {
                        int yOffset1 = Painter.nextCycleValue(6, 6);
                        int yOffset2 = Painter.nextCycleValue(7, 15);
                        Painter.nextCycleValue(8, 16);
                        int yOffset3 = Painter.nextCycleValue(9, 17);
                        g.setColor(16711680);
                        Painter.resetClip(g);
                        switch (this.type) {
                            case 7:
                                Game.drawText(g, "游戏师", (this.posX - this.game.cameraX) - 18, ((this.posY - this.game.cameraY) - 80) + yOffset1, Graphics.TOP | Graphics.LEFT, 6293241, 16777215);
                                break;
                            case 8:
                                Game.drawText(g, "防具师", (this.posX - this.game.cameraX) - 22, ((this.posY - this.game.cameraY) - 80) + yOffset3, Graphics.TOP | Graphics.LEFT, 6293241, 16777215);
                                break;
                            case 9:
                                Game.drawText(g, "武器师", (this.posX - this.game.cameraX) - 22, ((this.posY - this.game.cameraY) - 80) + yOffset2, Graphics.TOP | Graphics.LEFT, 6293241, 16777215);
                                break;
                            case 11:
                                Game.drawText(g, "药鼎", (this.posX - this.game.cameraX) - 13, ((this.posY - this.game.cameraY) - 85) + yOffset3, Graphics.TOP | Graphics.LEFT, 6293241, 16777215);
                        }
                    }
                }
            }
        } catch (Exception error) {
            System.out.println("draw npc error " + error + ",debug " + step);
        }

        // The shadow is drawn outside the try and the visibility check, so in scene 0 it appears
        // even while the NPC is hidden; type 9 gets a 60-pixel shadow, type 11 none, and others
        // 20.
        if (Game.sceneId == 0) {
            switch (this.type) {
                case 9:
                    this.drawShadow(g, 60, 0);
                    return;
                case 11:
                    return;
                default:
                    this.drawShadow(g, 20, 0);
            }
        }

    }

    private void drawShadow(Graphics graphics, int size, int state) {
        Painter.resetClip(graphics);
        graphics.setColor(0);
        // Negative posY is treated as airborne; the ellipse follows the NPC's height and only its
        // width changes.
        if (this.posY < 0) {
            // 离地时影子随上升/下落缩放
            if (this.velY > 0) {
                // While falling (velY > 0) the half width grows to at most size / 2, which is 30
                // for size 60; otherwise it shrinks to no less than 10, so for size 20 it holds at
                // 10.
                this.shadowHalfWidth++;
                if (this.shadowHalfWidth > size >> 1) {
                    this.shadowHalfWidth = size >> 1;
                }
            } else {
                this.shadowHalfWidth--;
                if (this.shadowHalfWidth < 10) {
                    this.shadowHalfWidth = 10;
                }
            }
            graphics.fillArc(this.posX - this.game.cameraX - this.shadowHalfWidth, (this.posY - 3) - this.game.cameraY, this.shadowHalfWidth << 1, 4, 0, 360);
        } else {
            // On the ground the ellipse is size pixels wide and 6 high, centred on posX.
            graphics.fillArc(this.posX - size / 2 - this.game.cameraX, (this.posY - 3) - this.game.cameraY, size, 6, 0, 360);
        }
    }

    final void takeDamage(int damage) {
        // State 3 is always set first, stopping the NPC for its hit animation, and state 4
        // replaces it when HP reaches zero or below.
        this.setState((byte)3);
        this.hp = (short)(this.hp - damage);
        if (this.hp <= 0) {
            this.setState((byte)4);
        }
    }

    /**
     * The velocity rises by initialVelocity on each pass until the summed distance reaches
     * targetDistance, and the negated final velocity is returned as an upward speed; with
     * targetDistance 0 or less it returns 0, and a positive target needs a positive
     * initialVelocity for the loop to end.
     */
    protected final int computeFallDistance(int initialVelocity, int targetDistance) {
        int currentDistance = 0;
        int currentVelocity = 0;
        this.loopCount = 0;
        while (currentDistance < targetDistance) {
            currentVelocity = (currentVelocity + initialVelocity);
            currentDistance = (currentDistance + currentVelocity);
            this.loopCount += 2;
        }
        return -currentVelocity;
    }

    public final void setDepth(int depth) {
        this.stateIndex = depth;
    }

    public final int getDepth() {
        return this.stateIndex;
    }

    final boolean shouldAct() {
        // A blocked game reports no step as finished, so the script waits.
        if (Game.isBlocked()) {
            return false;
        } else {
            int targetX;
            switch (this.scriptStep[0]) {
                case 1:
                    targetX = this.scriptStep[1];
                    // Arriving exactly on the target finishes the walk in idle state; in scene 0
                    // this is the only way it finishes, since the steering below is skipped there.
                    if (this.posX == targetX) {
                        this.setState((byte)0);
                        return true;
                    } else {
                        if (Game.sceneId != 0) {
                            if (this.prevX < targetX && this.getFacing((byte)0) != 1) {
                                this.setFlags((byte)0, (byte)1);
                            } else if (this.prevX > targetX && this.getFacing((byte)0) != 0) {
                                this.setFlags((byte)0, (byte)0);
                            }

                            this.velX = this.signedSpeed(this.velX);
                            if (this.actionState == 0) {
                                this.setState((byte)1);
                            }

                            // 越过目标点时停在目标点上
                            if ((this.prevX - targetX) * (this.posX - targetX) < 0) {
                                this.posX = this.scriptStep[1];
                                this.setState((byte)0);
                                return true;
                            }
                        }

                        return false;
                    }
                case 5:
                    // In scene 1 the drop ends once the next step would reach actionParam, and
                    // posY snaps to scriptStep[1], which nextScriptStep also stored in
                    // actionParam.
                    if (Game.sceneId == 1) {
                        if (this.prevY + this.velY >= this.actionParam) {
                            this.nextY = this.scriptStep[1];
                            this.posY = this.nextY;
                            this.setState((byte)0);
                            return true;
                        }

                        return false;
                    }

                    if (this.prevY >= this.actionParam) {
                        this.nextY = this.scriptStep[1];
                        this.posY = this.nextY;
                        this.setState((byte)0);
                        return true;
                    } else {
                        // Outside scene 1 the NPC is pinned 63 pixels below sprites[0] on every
                        // call until prevY reaches actionParam.
                        int anchorY = this.game.sprites[0].posY + 63;
                        this.prevY = anchorY;
                        this.nextY = anchorY;
                        this.posY = anchorY;
                        return false;
                    }
                default:
                    // Negative codes are script jumps already handed off in nextScriptStep, so they
                    // finish at once; other unlisted codes finish on the next-to-last animation
                    // frame.
                    if (this.scriptStep[0] < 0) {
                        return true;
                    }

                    return this.tickCount >= this.frames.length - 1;
                case 7:
                    boolean yReached = false;
                    boolean xReached = false;
                    targetX = this.scriptStep[1];
                    int targetY = this.scriptStep[2];
                    // -1 marks an axis as unused, and with both unused the move ends at once in
                    // state 8.
                    if (targetX == -1 && targetY == -1) {
                        this.setState((byte)8);
                        return true;
                    }

                    if (targetX == -1) {
                        // Vertical movement heads toward targetY and stops within 5 pixels of it.
                        this.velY = this.prevY > targetY ? -5 : 5;
                        if (Math.abs(this.prevY - targetY) <= 5) {
                            this.setState((byte)8);
                            return true;
                        }
                    } else if (targetY == -1) {
                        if (this.prevX < targetX && this.getFacing((byte)0) != 1) {
                            this.setFlags((byte)0, (byte)1);
                        } else if (this.prevX > targetX && this.getFacing((byte)0) != 0) {
                            this.setFlags((byte)0, (byte)0);
                        }

                        this.velX = this.signedSpeed(5);
                        if (Math.abs(this.prevX - targetX) <= 5) {
                            this.setState((byte)8);
                            return true;
                        }
                    } else {
                        // Moving on both axes, each axis stops once within 5 pixels, and the step
                        // ends only when both are reached in the same call.
                        this.velY = this.prevY > targetY ? -5 : 5;
                        if (this.prevX <= targetX) {
                            this.facing = 1;
                            this.velX = 5;
                        } else {
                            this.facing = 0;
                            this.velX = -5;
                        }

                        if (Math.abs(this.prevY - targetY) <= 5) {
                            this.velY = 0;
                            yReached = true;
                        }

                        if (Math.abs(this.prevX - targetX) <= 5) {
                            this.velX = 0;
                            xReached = true;
                        }

                        if (yReached && xReached) {
                            this.setState((byte)8);
                            return true;
                        }
                    }

                    return false;
                case 9:
                    // In scene 1 this is a hop: it rises at -6 while frame 9 shows before tick 9,
                    // falls at 6 from tick 9, and ends on the next-to-last frame; in other scenes
                    // it never ends.
                    if (Game.sceneId == 1) {
                        if (this.frameIndex == 9 && this.tickCount < 9) {
                            this.velY = -6;
                            this.velX = -3;
                        } else if (this.tickCount >= 9) {
                            this.velY = 6;
                            this.velX = -3;
                        }

                        return this.tickCount >= this.frames.length - 1;
                    }

                    return false;
                case 10:
                    // Code 10 never finishes here, so its script cannot move past this step
                    // through shouldAct.
                    return false;
                case 100:
                    // animCounter starts at 1 in nextScriptStep, so a wait of n is done only once the count
                    // goes above n.
                    return this.animCounter > this.animLimit;
            }
        }
    }

    final void updateAction(int value) {
    }

    final void nextScriptStep() {
        // pendingAction -1 means no script list, so nothing happens.
        if (this.pendingAction != -1) {
            try {
                ++this.actionIndex;
                if (this.actionIndex < ResourceLoader.demoScripts[this.pendingAction].length) {
                    this.scriptStep = ResourceLoader.demoScripts[this.pendingAction][this.actionIndex];
                    // Codes 5 and 10 go past this switch to set up a drop, and every other code
                    // returns once its step is set up.
                    switch (this.scriptStep[0]) {
                        case 1:
                            this.setState((byte)1);
                            return;
                        case 5:
                            break;
                        case 6:
                            // Code 6 shows the NPC for any non-zero argument and hides it for
                            // zero.
                            this.visible = this.scriptStep[1] != 0;
                            return;
                        case 9:
                            this.setState((byte)9);
                            return;
                        case 10:
                            this.setState((byte)10);
                            break;
                        case 100:
                            // Code 100 starts a wait whose length is the step's argument.
                            this.animCounter = 1;
                            this.animLimit = this.scriptStep[1];
                            return;
                        case 101:
                            // Code 101 sets the facing flag directly from the argument.
                            this.setFlags((byte)0, (byte)this.scriptStep[1]);
                            return;
                        default:
                            if (this.scriptStep[0] >= 0) {
                                this.setState((byte)this.scriptStep[0]);
                                return;
                            }

                            // 负的动作号表示跳转到脚本
                            int scriptIndex = Math.abs(this.scriptStep[0]) - 1;
                            this.game.dialogSpeaker = (byte)this.scriptStep[1];
                            this.game.setState((byte)5);
                            this.game.startDialog(scriptIndex);
                            return;
                    }

                    // Only codes 5 and 10 get here: actionParam takes the step's argument and the
                    // NPC moves down and left at (-5, 8).
                    this.actionParam = this.scriptStep[1];
                    this.velX = -5;
                    this.velY = 8;
                } else {
                    // When an action list runs out, the index resets to -1 so the next call starts
                    // again at entry 0; lists 21, 23 and 24 are instead cleared, and 23 also
                    // deactivates the NPC, but only in scenes 0, 1, 6 and 10.
                    this.actionIndex = -1;
                    switch (Game.sceneId) {
                        case 0:
                        case 1:
                        case 6:
                        case 10:
                            switch (this.pendingAction) {
                                case 21:
                                    this.pendingAction = -1;
                                    break;
                                case 23:
                                    this.pendingAction = -1;
                                    this.active = false;
                                    break;
                                case 24:
                                    this.pendingAction = -1;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception error) {
                // The exception is only printed, and actionIndex keeps its increment, so the next
                // call moves on to the following entry.
                System.out.println("nextDemoAction error = " + error);
            }
        }
    }
}
