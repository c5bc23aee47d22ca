/*
 * Drives the player actor through numbered action states. update() plays the current state's frame
 * list and picks a follow-up state when the list runs out. It then applies gravity and tile
 * collision to a tentative position held in prevX/prevY and commits that position. Every change of
 * this actor's state in the file goes through setState(), which sets starting velocities and loads
 * the frames from ResourceLoader.actionFrames. The key handlers and the script pair
 * nextScriptStep()/shouldAct() feed those same setState() calls, and shouldAct() is polled until
 * it reports the current script step done. Many counters, queues and cooldown arrays are static,
 * so key handlers, update() and pickup checks share them across calls and across instances.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * Player-controlled actor. It runs a per-frame state machine (update), reacts to key presses
 * (handleKeyPress, handleKeyRepeat) and plays scripted demo steps (nextScriptStep,
 * shouldAct). Most tuning values are static, so they are shared by every instance and
 * survive a new Player2.
 */
public final class Player2
        extends Actor {
    /**
     * NPC the player rides. update() sets it when an NPC's border overlaps the body and the
     * player's posY is not below the NPC's, and clears it once getBorder(false) stops overlapping
     * it. While it is set, checkTiles(1) will not start a fall.
     */
    private MovingSprite attachedNpc = null;
    /**
     * Shared countdown for the skillAQueued/skillBQueued follow-ups. Each key press made while
     * either queue is set takes one off, and a follow-up state is entered only while it is above
     * zero. It goes back to 20 only when it drops below zero.
     */
    private byte skillTimer = 20;
    /**
     * Air attacks (state 21) made since the player last entered state 0 or state 12. The key
     * handlers refuse another once it reaches maxHits.
     */
    private byte airAttacks = 0;
    private byte maxHits = 3;
    /**
     * handleKeyPress only advances this counter when it is already nonzero, and wraps it to 0 once
     * a press finds it at 3 or more. Starting from 1 it goes 1, 2, 3, 0 over three presses;
     * revive() clears it.
     */
    static int comboCount = 0;
    /**
     * Picks the state entered when state 24's frames run out: 0 goes to state 5, 1 to state 4 and
     * 2 to state 12. Keys 64 and 128 set it to 1, and a behavior-1 platform sets it to 2.
     */
    private byte actionVariant;
    /**
     * With frameHold set, tick() spends this count before advancing. Starting at 1, the first call
     * drops it to 0 and returns. The second drops it to -1, clears frameHold, restores 1 and
     * advances, so the current frame shows for one extra update.
     */
    private byte frameHoldTicks = 1;
    /**
     * Sub-command taken from scriptStep[1] by script command 111; shouldAct() switches on it when
     * that step is polled.
     */
    private byte demoType;
    /**
     * In state 18, key 1 or 2 advances the matching kind-17 sprite's actionState unless it already
     * equals maxStage + 1 (5 here) or 6.
     */
    private byte maxStage = 4;
    public byte hitState = 0;
    /**
     * Raised when keys 64 or 128 leave state 18. The tail of handleKeyPress then counts
     * pauseFrames down and lowers it again.
     */
    public static boolean pauseInput;
    /**
     * Trace from 4: presses one to four take it to 0 and return early. Press five lowers
     * pauseInput and restores 4, so the flag stays set for five handled presses.
     */
    private static int pauseFrames = 4;
    /**
     * Set by key 16 while state 8, 9, 10 or 52 is running. When states 8, 9 or 16 run out of
     * frames, update() consumes it to chain into the next attack state instead of returning to 0
     * or 2.
     */
    private static boolean attackQueued = false;
    /**
     * While true, both key handlers ignore input and update() skips its overlap and damage checks;
     * revive() clears it.
     */
    static boolean frozen = false;
    /**
     * The two queue flags are set by entering states 8 and 9 (except for type 1). A later key 16
     * in state 0 or 1 uses them to enter state 9 or 10, provided skillTimer is still above zero.
     */
    private static boolean skillAQueued = false;
    private static boolean skillBQueued = false;
    /**
     * The step stored by script command 108. shouldAct() compares its second entry with
     * Game.lastKeyCode and nulls it on a match; resetScript() also nulls it.
     */
    static short[] scriptActions;
    static short deadline;
    /**
     * Limits read by update(): entries 0 and 1 bound cooldowns[5] and cooldowns[6] while in state
     * 0, and entry 5 (30) ends hurtTimer.
     */
    private static short[] timerLimits = new short[]{4, 4, 3, 6, 20, 30, 200};
    static final short[] scoreThresholds = new short[]{0, 200, 500, 1400, 2500, 3700, 5000, 6500, 8000, 9999};
    /**
     * Shared counters. Entry 0 counts state-5 entries since the last state 0 or platform bounce,
     * and entry 3 is cleared by revive(). Entry 4 counts down once per update() to 0, and a skill
     * pickup clears it. Entries 5 and 6 count up in state 0 until they reach their timerLimits and
     * wrap to 0.
     */
    private static short[] cooldowns = new short[7];
    /**
     * Bullet damage per skill row and weapon level column. It is indexed by Game.weaponLevels, so
     * levels must stay in 0..2.
     */
    short[][] skillDamage = new short[][]{{20, 30, 50}, {10, 15, 20}, {5, 7, 10}};
    /**
     * Per-skill addend in getAttack(). The constructor assigns a fresh {5, 20, 30}, so values
     * changed through an earlier instance are dropped when a new Player2 is made.
     */
    static byte[] baseOffsets = new byte[]{5, 20, 30};
    static byte[] idleFrames = new byte[]{5};
    static short[] skillCooldowns = new short[]{0x64, 0xC8, 0x12C};
    static short[] rangeLimits = new short[]{0xC8};
    static byte[] comboReady = new byte[3];
    static byte[] bonusReady = new byte[3];
    static byte[] powerReady = new byte[3];
    static short[] equipSlots = new short[0];
    static byte[] learnedSkills = new byte[0];
    static short[] attributeValues = new short[0];
    static byte[] itemSlots = new byte[0], itemAmounts = new byte[0], questFlags = new byte[0];
    static byte difficulty;
    static byte[][] stageRecords = new byte[0][];
    static short tickCounter;
    /**
     * Level per pickup skill. Picking up code 9, 10 or 11 adds that skill's skillCosts value,
     * after first zeroing the level when the picked skill differs from lastSkill.
     */
    public static byte[] skillLevels = new byte[3];
    private static byte[] skillCosts = new byte[]{20, 10, 30};
    /**
     * Charge machine for five slots, run by updateSkillCharges(). A slot whose skillStates entry
     * is 1 counts its skillTimers entry up to its skillPeriods entry and gains one skillCharges
     * point each period. It switches to state 2 when full.
     */
    static short[] skillTimers = new short[5];
    private static short[] skillPeriods = new short[]{10, 20, 10, 8, 1};
    static byte[] skillStates = new byte[5];
    static byte[] skillCharges = new byte[5];
    /**
     * Full charge before the slot's skillReduction is subtracted. With the starting attackTables,
     * slots 0 and 4 cap at 19 and slots 1 to 3 at 20.
     */
    private static byte maxSkillCharge = 20;
    static byte currentSkill = 0;
    /**
     * Starts at -1, so the first skill pickup always zeroes that skill's level before adding to
     * it.
     */
    private static byte lastSkill = -1;
    /**
     * getAttack() adds the weapon bonus and upgrade level 1 to the default skill-0 attack only
     * when this is 0.
     */
    static byte weaponType = 0;
    static boolean blocking;
    static boolean sprinting;
    static boolean jumping;
    static int[] knockbackOffsets = new int[]{-20, -75, 40, 75};
    /**
     * Carried between shouldAct() polls for script commands 11 and 35. fallSpeed is the vertical
     * speed, grown by getDepth() on each poll, and fallLimit is the horizontal speed applied
     * against signedSpeed; both return to 0 when the arc ends.
     */
    private static int fallSpeed = 0;
    private static int fallLimit = 0;
    /**
     * Counts successive airborne key presses made while key 64, 128 or 1 is held. The second such
     * press sets fastFall, and a press with none of them held resets the count.
     */
    private int jumpPresses;
    /**
     * When set, states 4 and 5 gain 2 vertical speed per update instead of 3; setState(0) clears
     * it.
     */
    private boolean fastFall;
    /**
     * Half width of the shadow drawn in draw() while posY is negative. It grows by one per draw,
     * up to 10, while velY is positive, and is put back to 10 otherwise.
     */
    private int shadowHalfWidth;
    /**
     * Nonzero after a hit or revive(). update() counts it up from 1 and clears it on reaching
     * timerLimits[5], which happens on the 29th update. checkDamage() ignores bullets, hazards and
     * effects until it is 0.
     */
    private int hurtTimer;
    boolean frameHold;
    /**
     * Used by handleKeyRepeat() in state 1. dirTimer is reset to -1 on each call and raised by key
     * 1 or 2. dirRepeat counts key 4 or 8 repeats and is set to -1 by key 1 or 2.
     */
    private int dirTimer;
    private int dirRepeat;
    /**
     * Counts key presses in state 12 made with key 4 or 8 held, capped at 4. It is cleared when
     * neither key is held or an air attack starts.
     */
    private int walkTicks;
    /**
     * Last platform height snapped to in update(); draw() places the shadow there.
     */
    static int groundY;
    /**
     * Frame table entry loaded by the last setState(); it is only reported in update()'s error
     * log.
     */
    private short sequenceIndex = 0;
    static byte spawnMode = 0;
    /**
     * Small modifier rows. Entry [2][0] is added to defence in hurt() and [0][1] to attack in
     * getAttack(), and skillReduction() reads [0][0], [2][3], [2][2], [1][1] and [1][0]. Rows 0
     * and 1 hold two entries and row 2 holds four.
     */
    static byte[][] attackTables = new byte[][]{{1, 0}, {1, 0}, {0, 0, 0, 0}};

    /**
     * Starts with kind, picture, type and tick at 0 and deadline at 60, then builds one
     * BoundedCounter per property before applyProperties() runs. It refills the shared ready
     * arrays and skillStates with 1, so every skill slot starts charging. skillCharges,
     * skillTimers and cooldowns are static and are not reset here.
     */
    public Player2() {
        this.kind = 0;
        this.picIndex = 0;
        this.type = 0;
        this.tickCount = 0;
        deadline = 60;
        for (int i = 0; i < this.propertyTable.length; ++i) {
            this.props[i] = new BoundedCounter();
        }
        applyProperties();
        baseOffsets = new byte[]{5, 20, 30};
        int i = 0;
        while (i < comboReady.length) {
            Player2.comboReady[i] = (byte) 1;
            ++i;
        }
        i = 0;
        while (i < powerReady.length) {
            Player2.powerReady[i] = (byte) 1;
            ++i;
        }
        i = 0;
        while (i < bonusReady.length) {
            Player2.bonusReady[i] = (byte) 1;
            ++i;
        }
        i = 0;
        while (i < skillStates.length) {
            Player2.skillStates[i] = (byte) 1;
            ++i;
        }
    }

    /**
     * Runs one frame for the player in order: animation and per-state effects, overlap checks
     * against the world, movement and collision while Game.gameState is 9, then timers. The first
     * two phases have their own try blocks, so an exception there is logged and the later phases
     * still run; the outer try catches the rest. Movement works on prevX/prevY, which start as
     * posX/posY plus velocity and are corrected by platform and tile checks. The debug, step and
     * checkStep numbers only label the log lines, and nothing runs while Game.isBlocked().
     */
    public final void update() {
        if (Game.isBlocked()) {
            return;
        }
        int debug = 0;
        try {
            debug = 2;
            int step = 0;
            // Labelled block, so that state 45 in stage type 4 can leave with break actionUpdate.
            // That skips the frame read and the per-state switch for that update while tickCount
            // stays at 0.
            actionUpdate:
            {
                try {
                    step = 3;
                    // The animation has run past its last frame. The next state is chosen here,
                    // before the frame is read below, so frames[tickCount] stays in range.
                    if (this.tickCount >= this.frames.length) {
                        // tickCount goes back to 0 before the switch. States that pick no
                        // follow-up here, such as state 8 for type 3 or state 14 for any type but
                        // 18, replay their frames from the first.
                        step = 4;
                        this.tickCount = 0;
                        switch (this.actionState) {
                            case 6:
                            case 13:
                            case 54:
                            case 55:
                            case 58: {
                                // These states end back at state 0 and clear screenEffects[1].
                                // setState raises it to 1 for states 13 and 55, and
                                // triggerSuperEffects() moves it to 2 and 3.
                                this.setState((byte) 0);
                                Game.screenEffects[1] = 0;
                                break;
                            }
                            case 7:
                            case 41: {
                                this.setState((byte) 2);
                                break;
                            }
                            case 8: {
                                // Only types 0 and 18 can chain from state 8 into 9, and only when
                                // attackQueued was set during the swing; types 1 and 2 return to
                                // state 0.
                                switch (this.type) {
                                    case 0:
                                    case 18: {
                                        if (Player2.attackQueued) {
                                            this.setState((byte) 9);
                                            Player2.attackQueued = false;
                                            break;
                                        }
                                        this.setState((byte) 0);
                                        break;
                                    }
                                    case 1:
                                    case 2: {
                                        this.setState((byte) 0);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 9: {
                                switch (this.type) {
                                    // From state 9 only type 0 chains into 10. Type 18 has no case
                                    // here, so its state 9 replays.
                                    case 0: {
                                        if (Player2.attackQueued) {
                                            this.setState((byte) 10);
                                            Player2.attackQueued = false;
                                            break;
                                        }
                                        this.setState((byte) 0);
                                        break;
                                    }
                                    case 1:
                                    case 2: {
                                        this.setState((byte) 0);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 10: {
                                this.setState((byte) 0);
                                break;
                            }
                            case 11: {
                                // Types other than 18 and 1 stay in state 11 with looping frames
                                // until moveVertical() switches them to state 23.
                                if (this.type != 18 && this.type != 1) break;
                                this.setState((byte) 1);
                                break;
                            }
                            case 14: {
                                // Other types keep looping state 14 until moveVertical() sees a
                                // downward move succeed, which sets state 22.
                                if (this.type == 18) {
                                    this.setState((byte) 22);
                                }
                                break;
                            }
                            case 16: {
                                if (Player2.attackQueued) {
                                    this.setState((byte) 9);
                                    Player2.attackQueued = false;
                                    break;
                                }
                                this.setState((byte) 2);
                                break;
                            }
                            case 20:
                            case 25:
                            case 29: {
                                // States 20, 25 and 29 all settle into state 25, which then
                                // repeats.
                                this.setState((byte) 25);
                                break;
                            }
                            case 21: {
                                this.setState((byte) 3);
                                break;
                            }
                            case 22: {
                                // The end of state 22 hands over to loseLife(), which acts only
                                // while the actor is visible.
                                this.loseLife();
                                break;
                            }
                            case 23:
                            case 40: {
                                this.setState((byte) 0);
                                break;
                            }
                            case 24: {
                                switch (this.actionVariant) {
                                    case 0: {
                                        this.setState((byte) 5);
                                        break;
                                    }
                                    case 1: {
                                        this.setState((byte) 4);
                                        break;
                                    }
                                    case 2: {
                                        this.setState((byte) 12);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 28: {
                                // State 28 returns to state 0 when changeProperty(0, -10) gives a
                                // value above 0. Otherwise the state replays and the same
                                // deduction runs again at its next end.
                                if (this.changeProperty(0, -10) > 0) {
                                    this.setState((byte) 0);
                                }
                                break;
                            }
                            case 44: {
                                this.setState((byte) 0);
                                break;
                            }
                            case 45: {
                                // In stage type 4, state 45 is not left at all; see the label
                                // above.
                                if (Game.stageType == 4) break actionUpdate;
                                this.setState((byte) 0);
                                break;
                            }
                            case 49: {
                                if (Game.stageType != 4) {
                                    // Outside stage type 4, each end of state 49 moves type one
                                    // step round 0, 1, 2. Type 2 becomes 3, which exceeds 2 and
                                    // wraps to 0.
                                    this.type++;
                                    if (this.type > 2) {
                                        this.type = 0;
                                    }
                                }
                                this.setState((byte) 0);
                                break;
                            }
                            case 50: {
                                this.setState((byte) 0);
                                break;
                            }
                            case 52: {
                                // Clears the flag setState(52) raised. update() also clears it
                                // later in any frame spent outside state 52.
                                Game.screenEffects[2] = 0;
                                this.setState((byte) 0);
                                break;
                            }
                        }
                    }
                    step = 15;
                    // frameIndex is taken before the per-state switch, so the cases below that
                    // test frameIndex see the frame shown this update.
                    this.frameIndex = this.frames[this.tickCount];
                    step = 17;
                    switch (this.actionState) {
                        case 0: {
                            // cooldowns[5] and cooldowns[6] count only in state 0. Once nonzero,
                            // they climb each update and wrap to 0 on reaching their limit: with
                            // timerLimits[0] = 4, a value of 1 runs 2, 3, 4 and then 0.
                            if (Player2.cooldowns[5] != 0) {
                                Player2.cooldowns[5] = Player2.cooldowns[5] >= Player2.timerLimits[0] ? 0 : (Player2.cooldowns[5] = (short) (Player2.cooldowns[5] + 1));
                            }
                            if (Player2.cooldowns[6] == 0) break;
                            Player2.cooldowns[6] = Player2.cooldowns[6] >= Player2.timerLimits[1] ? 0 : (Player2.cooldowns[6] = (short) (Player2.cooldowns[6] + 1));
                            break;
                        }
                        case 2: {
                            // In state 2 the player moves to state 7 when the tile under either
                            // anchor 4 or anchor 6 has value 2 or -2.
                            int[] front = this.getAnchorPoint(4);
                            int[] foot = this.getAnchorPoint(6);
                            if (Game.tileAt(front[0], front[1]) != 2 && Game.tileAt(front[0], front[1]) != -2 && Game.tileAt(foot[0], foot[1]) != 2 && Game.tileAt(foot[0], foot[1]) != -2)
                                break;
                            this.setState((byte) 7);
                            break;
                        }
                        case 7: {
                            // State 7 re-applies speed 10 and holds velY at 0 on every frame,
                            // overriding any change made during the last update.
                            this.velX = this.signedSpeed(10);
                            this.velY = 0;
                            break;
                        }
                        case 8:
                        case 9:
                        case 10:
                        case 16:
                        case 21: {
                            // Only types 0 to 2 land hits from these states; attackHit() picks the
                            // hit box by type.
                            switch (this.type) {
                                case 0:
                                case 1:
                                case 2: {
                                    this.attackHit();
                                    break;
                                }
                            }
                            break;
                        }
                        case 13: {
                            this.attackHit();
                            // The bullets come at fixed ticks 17, 31 and 45 (0x11, 0x1F, 0x2D), at
                            // camera-relative x of 60, 120 and 180. The middle one starts 932
                            // below cameraY and takes -50 where the others take 50.
                            if (this.tickCount == 0x11) {
                                Bullet.spawnBulletWithSpeed(0x1E, 50, 30, 60 + Game.cameraX, Game.cameraY, 22, 1, Game.bulletPool, 3, 0);
                            } else if (this.tickCount == 0x1F) {
                                Bullet.spawnBulletWithSpeed(0x1E, -50, 30, 120 + Game.cameraX, Game.cameraY + 320 + 612, 22, 0, Game.bulletPool, 3, 0);
                            } else if (this.tickCount == 0x2D) {
                                Bullet.spawnBulletWithSpeed(0x1E, 50, 30, 180 + Game.cameraX, Game.cameraY, 22, 1, Game.bulletPool, 3, 0);
                            }
                            this.triggerSuperEffects();
                            break;
                        }
                        case 44: {
                            // State 44 fires once, on tick 7 of its frames. In scene 1 it sends
                            // three bullets 20 apart in height with damage argument 100; elsewhere
                            // currentSkill chooses a single bullet.
                            if (this.tickCount != 7) break;
                            if (Game.sceneId == 1) {
                                Bullet.spawnBulletWithSpeed(0, this.signedSpeed(10), 100, this.posX, this.posY - 30, 2, 0, Game.bulletPool, 3, this.facing);
                                Bullet.spawnBulletWithSpeed(0, this.signedSpeed(10), 100, this.posX, this.posY - 50, 2, 0, Game.bulletPool, 3, this.facing);
                                Bullet.spawnBulletWithSpeed(0, this.signedSpeed(10), 100, this.posX, this.posY - 10, 2, 0, Game.bulletPool, 3, this.facing);
                                break;
                            }
                            switch (Player2.currentSkill) {
                                case 0: {
                                    // Damage comes from the skillDamage row for the current skill
                                    // and that skill's weapon level.
                                    Bullet.spawnBulletWithSpeed(0, this.signedSpeed(10), this.skillDamage[0][Game.weaponLevels[0]], this.posX + this.signedSpeed(45), this.posY - 26, 2, 0, Game.bulletPool, 3, this.facing);
                                    break;
                                }
                                case 1: {
                                    // Example: with Game.weaponLevels[1] at 2, the bullet takes
                                    // skillDamage[1][2], which is 20.
                                    Bullet.spawnBulletWithSpeed(0, this.signedSpeed(10), this.skillDamage[1][Game.weaponLevels[1]], this.posX + this.signedSpeed(45), this.posY - 26, 2, 1, Game.bulletPool, 4, this.facing);
                                    break;
                                }
                                case 2: {
                                    // Skill 2 uses spawnBullet instead of spawnBulletWithSpeed and
                                    // does not read skillDamage.
                                    Bullet.spawnBullet(0, this.signedSpeed(3), -10, 0, this.posX + this.signedSpeed(37), this.posY - 28, 2, 2, Game.bulletPool, 2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 45: {
                            // State 45 strikes enemies with the body border on every frame, not
                            // only on chosen ticks.
                            Game.attackEnemies(this.getBorder(true));
                            break;
                        }
                        case 47: {
                            // State 47 stands still except on frame 30, which gives one upward
                            // push of 12.
                            if (this.frameIndex == 30) {
                                this.velX = 0;
                                this.velY = -12;
                                break;
                            }
                            this.velX = 0;
                            this.velY = 0;
                            break;
                        }
                        case 52: {
                            // State 52 moves only on two frames, mirrored by facing. Facing 1
                            // gives -5 on frame 42 and 40 on frame 51; facing 0 gives 5 and -40.
                            if (this.frameIndex == 42) {
                                this.velX = this.facing == 1 ? -5 : 5;
                            } else if (this.frameIndex == 51) {
                                this.velX = this.facing == 1 ? 40 : -40;
                            } else {
                                this.velX = 0;
                            }
                            this.attackHit();
                            break;
                        }
                        case 54: {
                            this.attackHit();
                            // Frame 78 adds a second quake to the one triggerSuperEffects() starts
                            // on tick 2.
                            if (this.frameIndex == 78) {
                                Game.startQuake(-1, 0, -1, 7);
                            }
                            this.triggerSuperEffects();
                            break;
                        }
                    }
                }
                catch (Exception err) {
                    System.out.println("actionUpdate error " + err + " actionState = " + this.actionState + " debug = " + step + " actionIndex= " + this.sequenceIndex);
                }
            }
            debug = 3;
            int checkStep = 0;
            try {
                // In scene 0, if posX/posY plus velocity falls inside a ResourceLoader.safeAreas
                // rectangle, the velocity is zeroed. That cancels the step into the rectangle
                // before prevX/prevY are worked out.
                if (this.isOnWalkableArea() && Game.sceneId == 0) {
                    this.velX = 0;
                    this.velY = 0;
                }
                // prevX/prevY now hold the tentative next position. The platform, NPC and tile
                // checks below correct them, and posX/posY are copied from them only in the
                // gameState 9 block.
                this.prevX = this.posX + this.velX;
                this.prevY = this.posY + this.velY;
                checkStep = 1;
                // frameW/frameH keep the position from before this move. shouldAct() compares
                // frameW with prevX to see whether a script target was crossed.
                this.frameW = (short) this.posX;
                this.frameH = (short) this.posY;
                checkStep = 2;
                // With lock state 0, any falling or jumping state with non-negative vertical speed
                // ends in idle, and the player is snapped to platformY. groundY records that height
                // for the shadow.
                if (this.findPlatform() == 0) {
                    if ((this.actionState == 3 || this.actionState == 15 || this.actionState == 4 || this.actionState == 5) && this.velY >= 0) {
                        this.setState((byte) 0);
                    }
                    if (this.actionState != 4 && this.velY >= 0) {
                        this.prevY = this.platformY;
                        Player2.groundY = this.prevY;
                    }
                } else {
                    // Without a platform underfoot, platformIndex and onGround are cleared, so
                    // checkTiles(1) may start a fall.
                    this.platformIndex = -1;
                    this.onGround = false;
                }
                // All of these checks are skipped in states 14 and 22 and while frozen, so no
                // pickups, triggers, platforms or damage apply then.
                if (this.actionState != 14 && this.actionState != 22 && !Player2.frozen) {
                    this.checkDemoActors();
                    this.checkItems();
                    this.checkGenes();
                    checkStep = 8;
                    this.checkPrizes();
                    checkStep = 9;
                    this.checkPlatforms();
                    checkStep = 101;
                    if (Game.npcs != null) {
                        if (!this.hasAttachedNpc()) {
                            MovingSprite npc;
                            // An NPC is attached only when its border overlaps the body and the
                            // player is level with or above it (posY <= npc.posY). It is then
                            // given this actor through setListener.
                            if ((npc = (MovingSprite) Game.findOverlap(this.getBorder(true), Game.npcs)) != null && this.posY <= npc.posY) {
                                this.attachedNpc = npc;
                                npc.setListener(this);
                                // Landing on the NPC ends any of states 3, 4, 5 or 15, the same
                                // states the platform snap above ends.
                                if (this.actionState == 3 || this.actionState == 15 || this.actionState == 4 || this.actionState == 5) {
                                    this.setState((byte) 0);
                                }
                            }
                        } else if (!rectsOverlap(this.getBorder(false), this.attachedNpc.getBorder())) {
                            this.attachedNpc.setListener(null);
                            this.attachedNpc = null;
                        }
                    }
                    checkStep = 102;
                    Trigger trigger;
                    // Only the first overlapping trigger is given this actor as target. It moves
                    // to frame 1 only when its actionState is 0.
                    if (Game.triggers != null && (trigger = (Trigger) Game.findOverlap(this.getBorder(false), Game.triggers)) != null) {
                        trigger.target = this;
                        if (trigger.actionState == 0) {
                            trigger.setFrame(1);
                        }
                    }
                    this.checkDamage();
                    checkStep = 11;
                    Game.touchArea(this.getBorder(true));
                }
            }
            catch (Exception err) {
                System.out.println("checkother erro =  " + err + " debug =  " + checkStep);
            }
            // Stage types 4 and 16 scroll on every update, outside the gameState check below.
            if (Game.stageType == 4 || Game.stageType == 16) {
                debug = 10;
                Game.autoScroll();
                debug = 11;
            }
            debug = 4;
            // Gravity per state while gameState is 9: 3 per update for states 3, 14 and 15, and 3
            // for states 4 and 5, or 2 with fastFall. State 11 gains 2, except for type 18, and
            // state 12 gains getDepth() while rising and 6 while falling. clampFall() caps the
            // result at 20, so starting from -12 at 3 per update, velY reaches 0 after four
            // updates.
            if (Game.gameState == 9) {
                switch (this.actionState) {
                    case 3:
                    case 14:
                    case 15: {
                        this.velY += 3;
                        this.clampFall();
                        break;
                    }
                    case 4:
                    case 5: {
                        if (!this.fastFall) {
                            this.velY += 3;
                        } else {
                            this.velY += 2;
                        }
                        this.clampFall();
                        break;
                    }
                    case 11: {
                        if (this.type != 18) {
                            this.velY += 2;
                            this.clampFall();
                        }
                        break;
                    }
                    case 12: {
                        if (this.velY < 0) {
                            this.velY += this.getDepth();
                        } else {
                            this.velY += 6;
                        }
                        this.clampFall();
                        break;
                    }
                }
                if (Game.sceneId != 0) {
                    this.tryStep();
                }
                // State 59 and scene 0 skip tile movement, so there the tentative position from
                // velocity alone is committed.
                if (this.actionState != 59 && Game.sceneId != 0) {
                    switch (this.actionState) {
                        // These states resolve vertical movement before horizontal; the default
                        // order is horizontal first.
                        case 2:
                        case 3:
                        case 5:
                        case 14:
                        case 15:
                        case 20: {
                            this.moveVertical();
                            this.moveHorizontal();
                            break;
                        }
                        case 4:
                        case 28: {
                            int[] foot = this.getAnchorPoint(6);
                            // on a slope the vertical move goes first
                            if (isFloorTile(Game.tileAt(foot[0], foot[1]), this.velY)) {
                                this.moveVertical();
                                this.moveHorizontal();
                                break;
                            }
                            this.moveHorizontal();
                            this.moveVertical();
                            break;
                        }
                        default: {
                            this.moveHorizontal();
                            this.moveVertical();
                            break;
                        }
                    }
                }
                // Commit point: the corrected tentative position becomes the real one.
                this.posX = this.prevX;
                this.posY = this.prevY;
                // When either bound is set (not -1), the player is kept 40 plus the box half-width
                // inside it. Example: rightBound 1000 and halfWidth 20 clamp posX to 940 once posX
                // + 40 reaches 980. Only one side is tested per update because of the else.
                if (Game.leftBound != -1 || Game.rightBound != -1) {
                    int halfWidth = ResourceLoader.boxSizes[this.picIndex][this.actionState << 1] + ResourceLoader.boxOffsets[this.picIndex][this.actionState << 1];
                    if (Game.rightBound != -1 && this.posX + 40 >= Game.rightBound - halfWidth) {
                        this.posX = this.prevX = Game.rightBound - halfWidth - 40;
                    } else if (Game.leftBound != -1 && this.posX - 40 <= Game.leftBound + halfWidth) {
                        this.posX = this.prevX = Game.leftBound + halfWidth + 40;
                    }
                }
            }
            debug = 5;
            // hurtTimer counts here on every update, not only in gameState 9.
            if (this.hurtTimer != 0) {
                this.hurtTimer++;
                if (this.hurtTimer >= Player2.timerLimits[5]) {
                    this.hurtTimer = 0;
                }
            }
            debug = 6;
            // Skill charging also runs on every update, whatever the game state.
            Player2.updateSkillCharges();
            debug = 7;
            // tick() comes after the frame read, so the next update reads the next frame.
            this.tick();
            debug = 8;
            // Falling 48 below the map's bottom stops the player; a 30-row map gives (30 << 4) +
            // 48 = 528. In scene 1 this returns to scene 0 without losing a life. Elsewhere
            // property 0 is drained by its primary limit and loseLife() runs. It only acts while
            // property 0 is above 0.
            if (this.posY >= (Game.mapHeight << 4) + 48) {
                this.velY = 0;
                this.velX = 0;
                if (this.getPropertyValue(0) > 0) {
                    if (Game.sceneId == 1) {
                        Game.progress = 0;
                        Game.sceneId = 0;
                        Game.switchScreen((byte) 0, (byte) 15);
                    } else {
                        this.changeProperty(0, -this.getPrimaryLimit(0));
                        this.loseLife();
                    }
                    System.out.println("=================ActorDead");
                }
            }
            // screenEffects[2] belongs to state 52 and is cleared in any frame spent in another
            // state.
            if (this.actionState != 52 && Game.screenEffects[2] != 0) {
                Game.screenEffects[2] = 0;
            }
            // cooldowns[4] counts down to 0, once per update.
            if (Player2.cooldowns[4] != 0) {
                Player2.cooldowns[4]--;
                if (Player2.cooldowns[4] <= 0) {
                    Player2.cooldowns[4] = 0;
                }
            }
        }
        catch (Exception err) {
            System.out.println("update error ex  " + err + "debug = " + debug);
        }
    }

    /**
     * Advances every slot whose skillStates entry is 1. The timer is compared before it is
     * increased, so with period 10 it reads 0 through 10 and a charge is added on the eleventh
     * call, after which the timer restarts at 0. At maxSkillCharge minus skillReduction the charge
     * is clamped and the slot moves to state 2. Slot 3 goes back to 1 when key 1024 spends it.
     */
    private static void updateSkillCharges() {
        for (int index = 0; index < Player2.skillStates.length; index++) {
            if (Player2.skillStates[index] == 1 && Player2.skillTimers[index]++ >= Player2.skillPeriods[index]) {
                Player2.skillCharges[index]++;
                Player2.skillTimers[index] = 0;
                if (Player2.skillCharges[index] >= maxSkillCharge - Player2.skillReduction(index)) {
                    Player2.skillCharges[index] = (byte) (maxSkillCharge - Player2.skillReduction(index));
                    Player2.skillStates[index] = 2;
                }
            }
        }
    }

    /**
     * Works only while the actor is visible, and hides it, so repeated calls before revive() do
     * nothing. It takes one from property 2, then enqueues event 15 when that result is 0 or less
     * and event 16 otherwise.
     */
    private void loseLife() {
        if (this.visible) {
            this.visible = false;
            if (this.changeProperty(2, -1) <= 0) {
                EventScheduler.enqueue(15, 0, 0);
                return;
            }
            EventScheduler.enqueue(16, 0, 0);
        }
    }

    /**
     * Puts the player back into play. It shows the actor and lifts frozen, playerDead and
     * cutscene. It clears both bounds, adds property 0's max back and returns to state 0 with any
     * script dropped, then resets the level and camera. hurtTimer 1 gives the same hit-free period
     * a hit does.
     */
    public final void revive() {
        if (Game.isBlocked()) {
            return;
        }
        int debug = 0;
        try {
            debug = 2;
            this.visible = true;
            Player2.comboCount = 0;
            this.onGround = false;
            Player2.frozen = false;
            Game.playerDead = false;
            this.hurtTimer = 1;
            Game.cutscene = false;
            Game.rightBound = -1;
            Game.leftBound = -1;
            BoundedCounter health = this.props[0];
            this.changeProperty(0, health.max);
            Player2.cooldowns[3] = 0;
            this.setState((byte) 0);
            this.resetScript();
            Game.resetLevel();
            Game.resetCamera();
        }
        catch (Exception err) {
            System.out.println("playerReive error ex=  " + err + " debug = " + debug);
        }
    }

    /**
     * Drops any running demo script, wait and camera-pan targets.
     */
    private void resetScript() {
        this.pendingAction = -1;
        this.actionIndex = -1;
        this.animCounter = 0;
        this.animLimit = 0;
        // velocityX and velocityY at -1 mean no camera target, since shouldAct() command 106 only
        // acts on positive targets.
        this.velocityX = -1;
        this.velocityY = -1;
        Player2.scriptActions = null;
    }

    /**
     * Advances the animation by one frame unless frameHold is delaying it; frameHoldTicks sets how
     * long the delay lasts.
     */
    public final void tick() {
        if (this.frameHold) {
            --this.frameHoldTicks;
            if (this.frameHoldTicks >= 0) {
                return;
            }
            this.frameHold = false;
            this.frameHoldTicks = 1;
        }
        ++this.tickCount;
    }

    /**
     * Enters an action. It sets the starting speeds and flags for that action, then loads its
     * frames from ResourceLoader.actionFrames for the current type. Nothing changes while the game is
     * suspended.
     */
    final void setState(byte action) {
        if (Game.isSuspended()) {
            return;
        }
        switch (action) {
            case 0: {
                if (this.type == 18) {
                    // In state 0, type 18 keeps velX at Game.baseSpeed, except in stage types 4
                    // and 5 where it stops.
                    this.velX = Game.stageType != 4 && Game.stageType != 5 ? Game.baseSpeed : 0;
                    this.velY = 0;
                } else {
                    this.velY = 0;
                    this.velX = 0;
                }
                this.fastFall = false;
                Game.screenEffects[1] = 0;
                Game.screenEffects[0] = 0;
                // Returning to state 0 clears the state-5 count and the air attacks, so the next
                // jump and its attacks start fresh.
                Player2.cooldowns[0] = 0;
                this.airAttacks = 0;
                break;
            }
            case 1: {
                if (this.type != 18) {
                    this.velX = this.signedSpeed(6);
                    this.velY = 0;
                    break;
                }
                this.velX = 10;
                this.velY = 0;
                break;
            }
            case 3: {
                // State 3 keeps a speed of 3 only if already moving, and velY 1 starts the fall.
                this.velX = this.velX != 0 ? this.signedSpeed(3) : 0;
                this.velY = 1;
                Game.resetCombo();
                break;
            }
            case 4: {
                if (Player2.cooldowns[0] == 0) {
                    this.velX = this.signedSpeed(6);
                    this.setDepth(4);
                    // Jump height comes from computeFallDistance for 60 (80 in stage type 4, scene 66). A
                    // jump started after an earlier press in the air uses a fixed upward speed
                    // instead.
                    this.velY = Game.stageType == 4 && Game.sceneId == 66 ? this.computeFallDistance(this.getDepth(), 80) : this.computeFallDistance(this.getDepth(), 60);
                } else {
                    this.velX = this.signedSpeed(6);
                    this.velY = Game.stageType == 4 ? -25 : -12;
                }
                Game.grounded = false;
                break;
            }
            case 5: {
                // second press in the air is a double jump, further presses are ignored
                if (++Player2.cooldowns[0] > 2) {
                    return;
                }
                if (Player2.cooldowns[0] == 2) {
                    return;
                }
                // Trace: from state 0 cooldowns[0] is 0, so the first entry makes it 1 and builds
                // the jump from computeFallDistance. Any later entry makes it 2 or more and
                // returns before frames are loaded, leaving the current state running.
                if (Player2.cooldowns[0] == 1) {
                    this.setDepth(4);
                    this.velY = this.computeFallDistance(this.getDepth(), 60);
                } else {
                    this.velY = -8;
                }
                // This case sets actionState itself before the frames are loaded below.
                this.actionState = action;
                Game.grounded = false;
                break;
            }
            case 6: {
                this.velX = this.signedSpeed(0);
                this.velY = 0;
                break;
            }
            case 7: {
                this.velX = this.signedSpeed(10);
                this.velY = 0;
                break;
            }
            case 8: {
                this.velY = 0;
                this.velX = 0;
                if (this.type == 1) break;
                Player2.skillAQueued = true;
                break;
            }
            case 9: {
                this.velY = 0;
                this.velX = 0;
                if (this.type == 1) break;
                Player2.skillBQueued = true;
                break;
            }
            case 10: {
                this.velY = 0;
                this.velX = 0;
                break;
            }
            case 11: {
                // State 11 starts the hit-free period and resets both combo counters. Types 18 and
                // 1 keep their current velocities; other types get speed 5 against signedSpeed and
                // a rise from computeFallDistance for 25.
                this.hurtTimer = 1;
                Game.hitCombo = 0;
                Game.resetCombo();
                if (this.type == 18 || this.type == 1) break;
                this.velX = -this.signedSpeed(5);
                this.setDepth(2);
                this.velY = this.computeFallDistance(this.getDepth(), 25);
                break;
            }
            case 12: {
                this.airAttacks = 0;
                if (Game.stageType == 4) {
                    this.velX = 8;
                }
                this.setDepth(2);
                // State 12 launches from computeFallDistance for 142, against 60 for state 4;
                // stage type 4 also sets velX to 8.
                this.velY = this.computeFallDistance(this.getDepth(), 142);
                Game.grounded = false;
                break;
            }
            case 13:
            case 55: {
                this.velY = 0;
                this.velX = 0;
                // States 13 and 55 zero property 1 and raise screenEffects[1], which update()
                // clears when they end.
                this.setProperty(1, 0);
                Game.screenEffects[1] = 1;
                break;
            }
            case 14: {
                Game.resetCombo();
                // State 14 moves back with speed 4 unless tryStep() reports true, and releases any
                // platform controller.
                this.velX = this.tryStep() ? 0 : -this.signedSpeed(4);
                if (this.type != 18) {
                    this.setDepth(2);
                    this.velY = this.computeFallDistance(this.getDepth(), 40);
                } else {
                    this.velY = 0;
                }
                if (this.controller != null) {
                    this.releaseController();
                }
                break;
            }
            case 15: {
                this.velX = this.signedSpeed(7);
                this.velY = 1;
                Game.resetCombo();
                break;
            }
            case 22: {
                this.velY = 0;
                this.velX = 0;
                break;
            }
            case 26:
            case 47: {
                break;
            }
            case 46: {
                this.velX = this.signedSpeed(15);
                this.velY = 0;
                break;
            }
            case 52: {
                this.velY = 0;
                this.velX = 0;
                Game.screenEffects[2] = 1;
                break;
            }
            case 54: {
                // State 54 costs a third of property 1's max, the same amount key 256 checks
                // before entering it.
                this.changeProperty(1, -(this.props[1].max / 3));
                break;
            }
            case 56: {
                this.velX = 6;
                this.velY = -5;
                break;
            }
            case 57: {
                this.velX = 5;
                this.velY = 10;
                break;
            }
            case 58: {
                this.velY = 0;
                this.velX = 0;
                break;
            }
            case 59: {
                this.velX = 0;
                this.velY = 10;
                break;
            }
            default: {
                this.velY = 0;
                this.velX = 0;
            }
        }
        // Frames come from the current type's table, so the same action plays different frames per
        // type. A change of type shows only after the next setState().
        this.sequenceIndex = ResourceLoader.actionFrames[this.type][action];
        this.changeFrame(action, ResourceLoader.actionFrames[this.type]);
    }

    /**
     * Keyed to the current state's tickCount: a quake on tick 2, then screenEffects[1] at 2 on
     * tick 10 and at 3 on tick 17. update() resets the effect to 0 when the state ends.
     */
    private void triggerSuperEffects() {
        if (this.tickCount == 2) {
            Game.startQuake(-1, 0, -1, 7);
        } else if (this.tickCount == 10) {
            Game.screenEffects[1] = 2;
        } else if (this.tickCount == 17) {
            Game.screenEffects[1] = 3;
        }
    }

    /**
     * When velX is nonzero and tryMove(0) reports true, the vertical move runs again straight
     * away. checkTiles(0) then pushes prevX out of walls on the facing side in every case.
     */
    private void moveHorizontal() {
        if (Game.isBlocked()) {
            return;
        }
        if (this.velX != 0 && this.tryMove(0)) {
            this.moveVertical();
        }
        this.checkTiles(0);
    }

    /**
     * Moves by velY through tryMove(1) and reacts when it reports true. Moving up in states 4 or 5
     * turns velY to 1. Moving down switches states 3, 4, 5, 11, 12 and 15 to state 23 (except for
     * type 18), state 7 to state 2 and state 14 to state 22. With velY at 0 it checks for ground
     * through checkTiles(1), except in scene 66.
     */
    private void moveVertical() {
        if (Game.isSuspended()) {
            return;
        }
        if (this.velY < 0) {
            if (this.tryMove(1)) {
                switch (this.actionState) {
                    case 4:
                    case 5: {
                        this.velY = 1;
                        break;
                    }
                }
                return;
            }
        } else if (this.velY > 0) {
            if (this.tryMove(1)) {
                switch (this.actionState) {
                    case 3:
                    case 4:
                    case 5:
                    case 11:
                    case 12:
                    case 15: {
                        if (this.type != 18) {
                            this.setState((byte) 23);
                            return;
                        }
                        break;
                    }
                    case 7: {
                        this.setState((byte) 2);
                        break;
                    }
                    case 14: {
                        this.setState((byte) 22);
                        return;
                    }
                }
                return;
            }
        } else if (Game.sceneId != 66) {
            this.checkTiles(1);
        }
    }

    /**
     * Direction 0 pushes prevX out of solid tiles on the facing side. Direction 1 starts a fall
     * when grounded states have nothing underneath.
     */
    private void checkTiles(int direction) {
        if (direction == 0) {
            // halfWidth is the box size plus offset stored for the current state; it places the
            // body edge against a wall.
            int halfWidth = ResourceLoader.boxSizes[this.picIndex][this.actionState << 1] + ResourceLoader.boxOffsets[this.picIndex][this.actionState << 1];
            int rightTop = this.getAnchorPoint(2)[1];
            int rightBottom = this.getAnchorPoint(3)[1];
            int rightColumn = this.getAnchorPoint(2)[0];
            // Only the side given by facing is tested, not the side velX points to. Every row
            // between the top and bottom anchors is checked, and a wall sets prevX so the edge
            // touches the tile. Example: left column 10 with halfWidth 12 gives (11 << 4) + 12 =
            // 188, and right column 20 gives 320 - 12 = 308.
            if (this.facing != 1) {
                int leftTop = this.getAnchorPoint(0)[1];
                int leftBottom = this.getAnchorPoint(1)[1];
                int leftColumn = this.getAnchorPoint(0)[0];
                for (int row = leftTop; row <= leftBottom; row++) {
                    if (isWallTile(Game.tileAt(leftColumn, row), this)) {
                        this.prevX = (leftColumn + 1 << 4) + halfWidth;
                    }
                }
                return;
            }
            for (int row = rightTop; row <= rightBottom; row++) {
                if (isWallTile(Game.tileAt(rightColumn, row), this)) {
                    this.prevX = (rightColumn << 4) - halfWidth;
                }
            }
        } else if (direction == 1) {
            // Grounded states start a fall (state 3) only when nothing holds the player. That
            // means not onGround, tryMove(1) reporting false, no stage, controller or attached
            // NPC, and a foot tile other than 5 or -5. Type 18 never falls this way.
            switch (this.actionState) {
                case 0:
                case 1:
                case 2:
                case 6:
                case 7:
                case 22:
                case 48: {
                    if (this.type != 18) {
                        int[] foot = this.getAnchorPoint(5);
                        if (!this.onGround && !this.tryMove(1) && !this.hasStage() && !this.hasController() && !this.hasAttachedNpc() && Game.tileAt(foot[0], foot[1]) != 5 && Game.tileAt(foot[0], foot[1]) != -5
                                && this.type != 18) {
                            this.setState((byte) 3);
                        }
                    }
                    break;
                }
            }
            // On a platform controller in states 0 or 2, a floor tile under anchor 6 that is not 5
            // or -5 also starts a fall.
            switch (this.actionState) {
                case 0:
                case 2: {
                    int[] foot = this.getAnchorPoint(6);
                    int tile;
                    if ((tile = Game.tileAt(foot[0], foot[1])) != 5 && tile != -5 && isFloorTile(tile, this.velY) && this.hasController()) {
                        this.setState((byte) 3);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Caps downward speed at 20; upward speed is not limited.
     */
    private void clampFall() {
        if (this.velY > 20) {
            this.velY = 20;
        }
    }

    /**
     * Moves to the next step of ResourceLoader.demoScripts[pendingAction] and prepares it. Most
     * commands below 100 enter the state of that number, commands from 100 set timers, camera
     * pans, key waits or hand-offs to other actors, and negative commands open a dialog.
     * shouldAct() then decides when the step is done. Past the last step the scene decides how the
     * script ends; for scenes without a case the call just returns.
     */
    final void nextScriptStep() {
        int debug = 0;
        try {
            ++this.actionIndex;
            if (this.actionIndex >= ResourceLoader.demoScripts[this.pendingAction].length) {
                switch (Game.sceneId) {
                    case 0: {
                        Game.finishScript();
                        // When the current task flag is 1, the task index moves on and the next
                        // flag is cleared. With current 0 and taskFlags[0] at 1, current becomes 1
                        // and taskFlags[1] becomes 0.
                        if (TaskChecker.taskFlags[TaskChecker.current] == 1) {
                            ++TaskChecker.current;
                            TaskChecker.taskFlags[TaskChecker.current] = 0;
                        }
                        Game.setState((byte) 12);
                        Game.demoActors[6].inPlay = false;
                        // Records 1 in Painter.buffer at this script's index.
                        Painter.buffer[this.pendingAction] = 1;
                        break;
                    }
                    case 1: {
                        // Scene 1 finishes only scripts 19 and 20, each of which leaves the scene
                        // through switchScreen. Other scripts return with actionIndex past the
                        // end.
                        if (this.pendingAction == 19) {
                            Game.guides[0].active = false;
                            Game.guides[1].active = false;
                            Game.guides[2].active = false;
                            Game.finishScript();
                            Game.sceneId = 2;
                            Game.switchScreen((byte) 0, (byte) 15);
                            TaskChecker.taskFlags[0] = 1;
                            Painter.buffer[this.pendingAction] = 1;
                            break;
                        }
                        if (this.pendingAction == 20) {
                            Game.finishScript();
                            Game.sceneId = 0;
                            Game.progress = 0;
                            Game.switchScreen((byte) 0, (byte) 15);
                            Painter.buffer[this.pendingAction] = 1;
                            break;
                        }
                        return;
                    }
                    case 2: {
                        Game.finishScript();
                        Game.setState((byte) 0);
                        this.setState((byte) 1);
                        break;
                    }
                    case 10: {
                        Game.finishScript();
                        Game.setState((byte) 0);
                        break;
                    }
                    case 19: {
                        Game.demoActors[0].inPlay = false;
                        Game.finishScript();
                        Game.setState((byte) 0);
                        break;
                    }
                    case 23: {
                        Game.demoActors[1].inPlay = false;
                        Game.demoActors[0].facing = 0;
                        Game.demoActors[0].pendingAction = 22;
                        Game.demoActors[0].actionIndex = -1;
                        // Ending script 23 turns demo actor 0 to facing 0 and starts its script 22
                        // from the first step, before this script finishes.
                        Game.demoActors[0].nextScriptStep();
                        Game.finishScript();
                        Game.setState((byte) 0);
                        break;
                    }
                    case 31: {
                        if (this.pendingAction == 11) {
                            Game.finishScript();
                            Game.setState((byte) 0);
                            break;
                        }
                        if (this.pendingAction == 12) {
                            // In scene 31, script 12 sets taskDone and goes to game state 0
                            // without calling finishScript().
                            TaskChecker.taskDone = true;
                            Game.setState((byte) 0);
                            break;
                        }
                        return;
                    }
                    case 35: {
                        Game.finishScript();
                        Game.setState((byte) 0);
                        break;
                    }
                    case 47: {
                        Game.enemies[0].visible = true;
                        Game.demoActors[0].inPlay = false;
                        Game.finishScript();
                        Game.setState((byte) 0);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            } else {
                debug = 1;
                // Step layout: entry 0 is the command and the later entries are its arguments.
                this.scriptStep = ResourceLoader.demoScripts[this.pendingAction][this.actionIndex];
                debug = 2;
                switch (this.scriptStep[0]) {
                    case 1: {
                        // Command 1 walks until posX reaches scriptStep[1]: speed 6 while posX is
                        // smaller, 0 once there.
                        if (this.posX < this.scriptStep[1]) {
                            this.velX = this.signedSpeed(6);
                            this.velY = 0;
                            return;
                        }
                        this.velX = this.signedSpeed(0);
                        this.velY = 0;
                        return;
                    }
                    case 2: {
                        // Commands 2 and 4 enter the state of the same number and start a timer
                        // with animCounter 1 and animLimit from the step. Command 4 starts the
                        // timer only when the step has an argument.
                        this.setState((byte) this.scriptStep[0]);
                        this.animCounter = 1;
                        this.animLimit = this.scriptStep[1];
                        return;
                    }
                    case 4: {
                        debug = 13;
                        this.setState((byte) this.scriptStep[0]);
                        if (this.scriptStep.length > 1) {
                            this.animCounter = 1;
                            this.animLimit = this.scriptStep[1];
                            return;
                        }
                        break;
                    }
                    case 7: {
                        this.velX = this.signedSpeed(10);
                        this.velY = 0;
                        this.setState((byte) this.scriptStep[0]);
                        return;
                    }
                    case 11: {
                        // Command 11 sets facing flags from scriptStep[1] and the starting
                        // vertical speed from computeFallDistance at depth 4 with scriptStep[2].
                        // shouldAct() then moves the actor along that arc.
                        this.setFlags((byte) 0, (byte) this.scriptStep[1]);
                        this.setDepth(4);
                        Player2.fallSpeed = (short) this.computeFallDistance(this.getDepth(), this.scriptStep[2]);
                        this.setState((byte) this.scriptStep[0]);
                        return;
                    }
                    case 13: {
                        debug = 14;
                        this.setState((byte) this.scriptStep[0]);
                        return;
                    }
                    case 56: {
                        this.velX = 6;
                        this.velY = -5;
                        return;
                    }
                    case 100:
                    case 120: {
                        debug = 3;
                        this.animCounter = 1;
                        this.animLimit = this.scriptStep[1];
                        debug = 4;
                        return;
                    }
                    case 101: {
                        debug = 20;
                        this.setFlags((byte) 0, (byte) this.scriptStep[1]);
                        debug = 21;
                        this.animCounter = 1;
                        debug = 210;
                        this.animLimit = this.scriptStep[2];
                        debug = 22;
                        return;
                    }
                    case 104: {
                        debug = 11;
                        Painter.shade = 0;
                        this.animCounter = 1;
                        this.animLimit = this.scriptStep[1];
                        return;
                    }
                    case 105: {
                        debug = 12;
                        this.animCounter = 1;
                        this.animLimit = this.scriptStep[1];
                        return;
                    }
                    case 106: {
                        debug = 9;
                        // Command 106 stores a camera target in velocityX/velocityY with scroll
                        // steps and enters a cutscene. shouldAct() ends it when the camera crosses
                        // the target.
                        this.velocityX = this.scriptStep[1];
                        this.velocityY = this.scriptStep[2];
                        this.scrollStepX = this.scriptStep[3];
                        this.scrollStepY = this.scriptStep[4];
                        Game.cutscene = true;
                        return;
                    }
                    case 107: {
                        debug = 10;
                        this.animCounter = 1;
                        this.animLimit = this.scriptStep[1];
                        Game.cutscene = true;
                        return;
                    }
                    case 108: {
                        debug = 8;
                        // Command 108 keeps the whole step, so shouldAct() can wait for a matching
                        // Game.lastKeyCode.
                        Player2.scriptActions = this.scriptStep;
                        return;
                    }
                    case 109: {
                        debug = 7;
                        this.animCounter = 1;
                        this.animLimit = this.scriptStep[1];
                        Game.startQuake(0, 0, 4, 4);
                        return;
                    }
                    case 111: {
                        debug = 5;
                        // Command 111 only saves the sub-command and its argument; the work
                        // happens in shouldAct().
                        this.demoType = (byte) this.scriptStep[1];
                        this.animLimit = this.scriptStep[2];
                        return;
                    }
                    case 112: {
                        debug = 6;
                        Game.sprites[2].setActive(true);
                        Game.sprites[2].markDone(true);
                        Game.sprites[2].setTimer(1);
                        return;
                    }
                    case 113: {
                        debug = 15;
                        // Command 113 acts only on a sprite of kind 4: it sets that sprite's speed
                        // and starts demo actor 0 on script scriptStep[2].
                        switch (Game.sprites[this.scriptStep[1]].getKind()) {
                            case 4: {
                                Game.sprites[this.scriptStep[1]].setSpeed(this.scriptStep[2]);
                                Game.demoActors[0].pendingAction = (byte) this.scriptStep[2];
                                Game.demoActors[0].actionIndex = -1;
                                Game.demoActors[0].nextScriptStep();
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 114: {
                        debug = 16;
                        // Command 114 starts demo actor 0 on script scriptStep[1] only in scenes
                        // 10 and 13; elsewhere nothing happens.
                        if (Game.sceneId != 10 && Game.sceneId != 13) break;
                        Game.demoActors[0].pendingAction = (byte) this.scriptStep[1];
                        Game.demoActors[0].actionIndex = -1;
                        Game.demoActors[0].nextScriptStep();
                        return;
                    }
                    case 115: {
                        this.animCounter = 1;
                        return;
                    }
                    default: {
                        debug = 3;
                        // Any other non-negative command enters the state with that number.
                        if (this.scriptStep[0] >= 0) {
                            debug = 4;
                            this.setState((byte) this.scriptStep[0]);
                            return;
                        }
                        debug = 5;
                        // negative commands open a dialog
                        int dialog = Math.abs(this.scriptStep[0]) - 1;
                        Game.dialogSpeaker = (byte) this.scriptStep[1];
                        Game.setState((byte) 5);
                        Game.startDialog(dialog);
                        break;
                    }
                }
            }
        }
        catch (Exception err) {
            System.out.println("nextdemoAction error = " + err + "  ap  = " + this.actionIndex + " dp = " + this.pendingAction + ",debug " + debug);
        }
    }

    /**
     * Hits objects with the type's attack border in every calling state, but hits enemies only in
     * states 8, 9, 10, 16, 52 and 53. States 13, 21 and 54 therefore reach objects only.
     */
    private void attackHit() {
        int[] border = this.getAttackBorder(this.type);
        Game.attackObjects(border);
        switch (this.actionState) {
            case 8:
            case 9:
            case 10:
            case 16:
            case 52:
            case 53: {
                Game.attackEnemies(border);
            }
        }
    }

    /**
     * Sends one event per demo actor on every update: 35 when the actor is active, in play and
     * overlapping the body, and 36 otherwise.
     */
    private void checkDemoActors() {
        if (Game.demoActors == null) {
            return;
        }
        for (int index = 0; index < Game.demoActors.length; index++) {
            if (Game.demoActors[index].active && Game.demoActors[index].inPlay && GameSprite.rectsOverlap(this.getBorder(true), Game.demoActors[index].getHitBox())) {
                EventScheduler.enqueue(35, index, 0);
            } else {
                EventScheduler.enqueue(36, index, 0);
            }
        }
    }

    /**
     * Ignores zero damage, scene 1 and state 52. Defence is props[4].value plus
     * attackTables[2][0]. Damage at or above it costs the difference, with type 1 subtracting 15
     * more before the absolute value is taken, and damage below defence costs 1. Example: 50
     * against defence 20 costs 30, or 15 for type 1.
     */
    final void hurt(int damage) {
        if (damage != 0 && Game.sceneId != 1 && this.actionState != 52) {
            EventScheduler.enqueue(37, 0, 0);
            int actualDamage;
            if (damage - (this.props[4].value + Player2.attackTables[2][0]) >= 0) {
                if (this.type == 1) {
                    actualDamage = Math.abs(damage - (this.props[4].value + Player2.attackTables[2][0] + 15));
                } else {
                    actualDamage = Math.abs(damage - (this.props[4].value + Player2.attackTables[2][0]));
                }
            } else {
                actualDamage = 1;
            }
            // Stage type 16 skips the health loss and goes straight to state 14.
            if (Game.stageType == 16) {
                this.setState((byte) 14);
                return;
            }
            // State 11 is entered before the damage is taken. A lethal hit then moves on to state
            // 22 or 14 and clears hurtTimer, which setState(11) had set to 1.
            this.setState((byte) 11);
            if (this.changeProperty(0, -actualDamage) <= 0) {
                if (this.actionState == 28) {
                    this.setState((byte) 22);
                } else {
                    this.setState((byte) 14);
                }
                this.hurtTimer = 0;
            }
        }
    }

    /**
     * Builds a strip {x, y, width, 14} for platform tests, placed on the facing side by the box
     * offset. Its top sits offsetY below the top of the state's box: 9 for states 2, 7, 40 and 41,
     * 30 for state 3, 40 for state 4 and 25 otherwise. Returns null while the game is suspended.
     */
    private int[] footBox(boolean ignore) {
        if (Game.isSuspended()) {
            return null;
        }
        int offsetX = this.getFacing((byte) 0) == 1 ? ResourceLoader.boxOffsets[this.picIndex][this.actionState << 1] : -(ResourceLoader.boxSizes[this.picIndex][this.actionState << 1] + ResourceLoader.boxOffsets[this.picIndex][this.actionState << 1]);
        int offsetY = 25;
        if (this.actionState == 41 || this.actionState == 2 || this.actionState == 7 || this.actionState == 40) {
            offsetY = 9;
        } else if (this.actionState == 3) {
            offsetY = 30;
        } else if (this.actionState == 4) {
            offsetY = 40;
        }
        return new int[]{this.prevX + offsetX, this.prevY - ResourceLoader.boxSizes[this.picIndex][(this.actionState << 1) + 1] + offsetY, ResourceLoader.boxSizes[this.picIndex][this.actionState << 1], 14};
    }

    /**
     * Attaches the player to a moving platform through setController() and releases it again.
     * Nothing is done in states 26, 27 and 28 or when there are no platforms. The result is true
     * only when a platform was just attached, and a logged exception gives false.
     */
    private boolean checkPlatforms() {
        try {
            if (this.actionState == 27 || this.actionState == 26 || this.actionState == 28) {
                return false;
            }
            if (Game.platforms == null) {
                return false;
            }
            if (!this.hasController()) {
                MovingSprite platform;
                if ((platform = Game.findPlatform(this.footBox(true))) != null) {
                    // A platform is taken only when the player is not rising, the body does not
                    // overlap the platform's border shifted 5 down, and posY is at most 5 past the
                    // platform top. A rising player is therefore not caught.
                    int falling = this.velY >= 0 ? 1 : 0;
                    int outside = !overlaps(platform.getBorder()[0], platform.getBorder()[1] + 5, platform.getBorder()[2], platform.getBorder()[3], this.getBorder(false)) ? 1 : 0;
                    int above = this.posY <= platform.getBorder()[1] + 5 ? 1 : 0;
                    if (falling != 0 && outside != 0 && above != 0) {
                        this.setController(platform);
                        switch (platform.behavior) {
                            // Behavior 1 bounces the player. It is placed at the platform top plus
                            // 1, the state-5 count is cleared and state 12 is entered with
                            // actionVariant 2, and the platform moves to its next frame.
                            case 1: {
                                this.prevY = platform.getBorder()[1] + 1;
                                Player2.cooldowns[0] = 0;
                                this.actionVariant = 2;
                                this.setState((byte) 12);
                                platform.setFrame(platform.actionState + 1);
                                return true;
                            }
                            case 11: {
                                // Behavior 11 sets phase 2 when the platform is in phase 1 or 4,
                                // stepping its frame down from 2 and up otherwise. Landing while
                                // its actionState is 1 also starts a quake.
                                if (platform.phase == 1 || platform.phase == 4) {
                                    platform.phase = 2;
                                    if (platform.actionState == 2) {
                                        platform.setFrame(platform.actionState - 1);
                                    } else {
                                        platform.setFrame(platform.actionState + 1);
                                    }
                                }
                                if (platform.actionState == 1) {
                                    Game.startQuake(-1, 4, -1, 11);
                                }
                                this.setState(this.getKind((byte) 0));
                                this.prevY = platform.getBorder()[1] + 1;
                                return true;
                            }
                            default: {
                                this.setState(this.getKind((byte) 0));
                                this.prevY = platform.getBorder()[1] + 1;
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            // In state 1 every platform is checked. One overlapping the foot strip gets entryIndex
            // and phase 2, moves on from frame 8 and becomes the controller. For a non-overlapping
            // one, the current controller is released if the strip has left it or posY is more
            // than 5 past its top.
            if (this.actionState == 1) {
                for (int index = 0; index < Game.platforms.length; index++) {
                    if (GameSprite.rectsOverlap(Game.platforms[index].getBorder(), this.footBox(true))) {
                        Game.platforms[index].entryIndex = (byte) index;
                        Game.platforms[index].phase = 2;
                        if (Game.platforms[index].actionState == 8) {
                            Game.platforms[index].setFrame(Game.platforms[index].actionState + 1);
                        }
                        this.setController(Game.platforms[index]);
                    } else if (this.controller != null && (!rectsOverlap(this.footBox(true), this.controller.getBorder()) || this.posY > this.controller.getBorder()[1] + 5)) {
                        this.releaseController();
                    }
                }
                return false;
            }
            if (this.controller == null) {
                return false;
            }
            // In other states the controller is kept only while the foot strip overlaps it and
            // posY stays within 5 of its top.
            if (!rectsOverlap(this.footBox(true), this.controller.getBorder()) || this.posY > this.controller.getBorder()[1] + 5) {
                this.releaseController();
            }
            return false;
        }
        catch (Exception err) {
            System.out.println("get trans =  " + err);
            return false;
        }
    }

    /**
     * Applies damage only when isIdle() and hurtTimer is 0, while items are touched whenever
     * isIdle(). Enemy bullets hurt by their timer value and hazards by their param (not in state
     * 11). Effects hurt by kind: 24 on frames 7 to 9 for 30, 26 for 45, and 8, 10 or 14 for 50.
     * Several sources can hit in one call, since each goes through its own hurt().
     */
    private void checkDamage() {
        if (this.isIdle()) {
            int debug = 0;
            try {
                debug = 1;
                int[] border = this.getBorder(true);
                if (this.hurtTimer == 0) {
                    debug = 2;
                    Bullet bullet;
                    if ((bullet = (Bullet) Game.findOverlap(border, Game.enemyBullets)) != null && bullet.timer > 0) {
                        debug = 3;
                        this.hurt(bullet.timer);
                    }
                    debug = 4;
                    if (Game.hazards != null) {
                        debug = 5;
                        Trigger hazard;
                        if ((hazard = (Trigger) Game.findOverlap(border, Game.hazards)) != null && this.actionState != 11) {
                            debug = 7;
                            this.hurt(hazard.param);
                        }
                    }
                    debug = 8;
                    int effectStep = 0;
                    try {
                        effectStep = 1;
                        Projectile effect;
                        if ((effect = Game.findEffect(border, 24)) != null && effect.frameIndex >= 7 && effect.frameIndex < 10) {
                            this.hurt(30);
                        }
                        if (Game.findEffect(border, 26) != null) {
                            this.hurt(45);
                        }
                        if (Game.findEffect(border, 8) != null) {
                            this.hurt(50);
                        }
                        if (Game.findEffect(border, 10) != null) {
                            this.hurt(50);
                        }
                        if (Game.findEffect(border, 14) != null) {
                            this.hurt(50);
                        }
                    }
                    catch (Exception err) {
                        System.out.println(" checkEffectHurt ex = " + err + " bug = " + effectStep);
                    }
                }
                debug = 9;
                Game.touchItems(border);
            }
            catch (Exception err) {
                System.out.println(" actor checkOther = " + err + "  bug = " + debug);
            }
        }
    }

    /**
     * Handles held keys and does nothing while frozen. In state 0, any of keys 1, 2, 4 or 8 enters
     * state 1. In state 8, key 16 swaps the skillA queue for a chained attack.
     */
    final void handleKeyRepeat(int key) {
        if (Player2.frozen) {
            return;
        }
        switch (this.actionState) {
            case 0: {
                if (Game.isKeyDown(1)) {
                    this.setState((byte) 1);
                    return;
                }
                if (Game.isKeyDown(2)) {
                    this.setState((byte) 1);
                    return;
                }
                if (Game.isKeyDown(4)) {
                    this.setState((byte) 1);
                    return;
                }
                if (Game.isKeyDown(8)) {
                    this.setState((byte) 1);
                    return;
                }
                break;
            }
            case 1: {
                // dirTimer restarts at -1 on each call. Keys 1 and 2 set vertical speed baseSpeed
                // + 4 and return. Keys 4 and 8 set horizontal speed baseSpeed + 10 and are reached
                // only when neither 1 nor 2 is down, so dirTimer is still -1 and velY is zeroed.
                this.dirTimer = -1;
                if (Game.isKeyDown(1)) {
                    this.velY = -Game.baseSpeed - 4;
                    ++this.dirTimer;
                    this.dirRepeat = -1;
                    return;
                }
                if (Game.isKeyDown(2)) {
                    this.velY = Game.baseSpeed + 4;
                    ++this.dirTimer;
                    this.dirRepeat = -1;
                    return;
                }
                if (Game.isKeyDown(4)) {
                    this.velX = this.signedSpeed(Game.baseSpeed + 10);
                    ++this.dirRepeat;
                    if (this.dirTimer == -1) {
                        this.velY = 0;
                        return;
                    }
                    break;
                }
                if (Game.isKeyDown(8)) {
                    this.velX = this.signedSpeed(Game.baseSpeed + 10);
                    ++this.dirRepeat;
                    if (this.dirTimer == -1) {
                        this.velY = 0;
                        return;
                    }
                }
                break;
            }
            case 8: {
                switch (key) {
                    case 16: {
                        Player2.skillAQueued = false;
                        Player2.attackQueued = true;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Acts on one pressed key, matched against power-of-two codes, according to the current state,
     * unless the game is suspended or the player frozen. After the state switch it counts down the
     * skill queue window and pauseInput. Branches that return early skip that countdown.
     */
    final void handleKeyPress(int key) {
        if (Game.isSuspended()) {
            return;
        }
        if (Player2.frozen) {
            return;
        }
        if (Player2.comboCount != 0 && Player2.comboCount++ >= 3) {
            Player2.comboCount = 0;
        }
        switch (this.actionState) {
            case 0: {
                switch (key) {
                    case 1: {
                        // In scene 0, keys 1 and 2 set a vertical speed of 6. The player then
                        // returns to state 0 if the step lands in a safe area and enters state 1
                        // otherwise. Outside scene 0, key 1 enters state 5.
                        if (Game.sceneId == 0) {
                            this.velX = 0;
                            this.velY = -6;
                            if (this.isOnWalkableArea()) {
                                this.setState((byte) 0);
                                break;
                            }
                            this.setState((byte) 1);
                            break;
                        }
                        this.setState((byte) 5);
                        break;
                    }
                    case 2: {
                        if (Game.sceneId == 0) {
                            this.velX = 0;
                            this.velY = 6;
                            if (this.isOnWalkableArea()) {
                                this.setState((byte) 0);
                                break;
                            }
                            this.setState((byte) 1);
                            break;
                        }
                        // Outside scene 0, key 2 enters state 3 while on a platform controller,
                        // and state 2 otherwise unless Game.crouchDisabled is set.
                        this.getAnchorPoint(5);
                        if (this.hasController()) {
                            this.setState((byte) 3);
                        } else if (!Game.crouchDisabled) {
                            this.setState((byte) 2);
                        }
                        break;
                    }
                    case 16: {
                        if (Game.sceneId == 0) {
                            return;
                        }
                        // Key 16 first uses a queued follow-up, entering state 9 or 10 while
                        // skillTimer is above 0. Otherwise it enters state 45 if
                        // Game.canInteract() allows it, or state 8. A queued follow-up with
                        // skillTimer at 0 or less makes the press do nothing.
                        if (Player2.skillAQueued) {
                            if (this.skillTimer > 0) {
                                this.setState((byte) 9);
                                Player2.skillAQueued = false;
                            }
                            break;
                        }
                        if (Player2.skillBQueued) {
                            if (this.skillTimer > 0) {
                                this.setState((byte) 10);
                                Player2.skillBQueued = false;
                            }
                            break;
                        }
                        if (Game.canInteract(this.getBorder(true))) {
                            this.setState((byte) 45);
                            break;
                        }
                        this.setState((byte) 8);
                        break;
                    }
                    case 32: {
                        if (Game.sceneId == 0) break;
                        // Key 32 costs a fiftieth of property 1's max and sets skill delay 0 to
                        // 80; with max 1000 it needs and takes 20. A running delay raises
                        // cooldownWarning. A short supply raises energyWarning only when
                        // cooldownWarning is not already set.
                        if (this.props[1].value >= this.props[1].max / 50 && Game.skillDelays[0] <= 0) {
                            this.props[1].value -= this.props[1].max / 50;
                            this.setState((byte) 7);
                            Game.skillDelays[0] = 80;
                            break;
                        }
                        if (Game.skillDelays[0] > 0) {
                            Game.cooldownWarning = true;
                            break;
                        }
                        if (Game.cooldownWarning || this.props[1].value >= this.props[1].max / 50) break;
                        Game.energyWarning = true;
                        break;
                    }
                    case 64: {
                        if (Game.sceneId == 0) break;
                        if (this.getFacing((byte) 0) == 1) {
                            // Keys 64 and 128 set facing 0 and 1 respectively, then enter state 4
                            // with actionVariant 1.
                            this.setFlags((byte) 0, (byte) 0);
                        }
                        this.actionVariant = 1;
                        this.setState((byte) 4);
                        break;
                    }
                    case 128: {
                        if (Game.sceneId == 0) break;
                        if (this.getFacing((byte) 0) == 0) {
                            this.setFlags((byte) 0, (byte) 1);
                        }
                        this.actionVariant = 1;
                        this.setState((byte) 4);
                        break;
                    }
                    case 256: {
                        if (Game.sceneId == 0) break;
                        // Key 256 needs a third of property 1, which setState(54) takes, and sets
                        // delay 1 to 160.
                        if (this.props[1].value >= this.props[1].max / 3 && Game.skillDelays[1] <= 0) {
                            this.setState((byte) 54);
                            Game.skillDelays[1] = 160;
                            break;
                        }
                        if (Game.skillDelays[1] > 0) {
                            Game.cooldownWarning = true;
                            break;
                        }
                        if (Game.cooldownWarning || this.props[1].value >= this.props[1].max / 3) break;
                        Game.energyWarning = true;
                        break;
                    }
                    case 512: {
                        if (Game.sceneId == 0) break;
                        // Key 512 raises lockedWarning when task flag 1 is not 1 but still goes
                        // on. It needs property 1 at its max, enters state 13 (which zeroes
                        // property 1) and sets delay 2 to 320.
                        if (TaskChecker.taskFlags[1] != 1) {
                            Game.lockedWarning = true;
                        }
                        if (this.props[1].value >= this.props[1].max && Game.skillDelays[2] <= 0) {
                            this.changeProperty(1, 0);
                            this.setState((byte) 13);
                            Game.skillDelays[2] = 320;
                            break;
                        }
                        if (Game.skillDelays[2] > 0) {
                            if (TaskChecker.taskFlags[1] != 1) break;
                            Game.cooldownWarning = true;
                            break;
                        }
                        if (Game.cooldownWarning || this.props[1].value >= this.props[1].max) break;
                        Game.energyWarning = true;
                        break;
                    }
                    case 1024: {
                        if (Game.sceneId == 0) break;
                        // Key 1024 spends skill slot 3. It needs a positive skillReduction(3), the
                        // slot full (state 2) and property 1 at max, then puts the slot back to
                        // charging and enters state 55.
                        if (Player2.skillReduction(3) <= 0 || Player2.skillStates[3] != 2 || this.props[1].value < this.props[1].max) break;
                        Player2.skillTimers[3] = 0;
                        Player2.skillCharges[3] = 0;
                        Player2.skillStates[3] = 1;
                        this.setState((byte) 55);
                        break;
                    }
                    case 2048: {
                        if (Game.sceneId == 0) break;
                        this.setState((byte) 44);
                        break;
                    }
                }
                // A held direction walks, unless the press above chose a move other than a walk.
                if (this.actionState > 1) break;
                // Key 4 turns to facing 0 and key 8 to facing 1. The state then becomes 1, or 0
                // when in scene 0 the next position lands in a safe area.
                if (Game.isKeyDown(4)) {
                    if (this.getFacing((byte) 0) == 1) {
                        this.setFlags((byte) 0, (byte) 0);
                    }
                    this.velX = -6;
                    if (this.isOnWalkableArea() && Game.sceneId == 0) {
                        this.setState((byte) 0);
                        break;
                    }
                    this.setState((byte) 1);
                    break;
                }
                if (!Game.isKeyDown(8)) break;
                if (this.getFacing((byte) 0) == 0) {
                    this.setFlags((byte) 0, (byte) 1);
                }
                this.velX = 6;
                if (this.isOnWalkableArea() && Game.sceneId == 0) {
                    this.setState((byte) 0);
                    break;
                }
                this.setState((byte) 1);
                break;
            }
            case 1: {
                // In scene 0, state 1 steers by the held key in the order 1, 2, 4, 8. It returns
                // to state 0 on entering a safe area or when none of them is held, and type 3
                // ignores key 8.
                if (Game.sceneId == 0) {
                    if (Game.isKeyDown(1)) {
                        this.velX = 0;
                        this.velY = -6;
                        if (this.isOnWalkableArea()) {
                            this.setState((byte) 0);
                        }
                    } else if (Game.isKeyDown(2)) {
                        this.velX = 0;
                        this.velY = 6;
                        if (this.isOnWalkableArea()) {
                            this.setState((byte) 0);
                        }
                    } else if (Game.isKeyDown(4)) {
                        if (this.getFacing((byte) 0) == 1) {
                            this.setFlags((byte) 0, (byte) 0);
                        }
                        this.velX = -6;
                        if (this.isOnWalkableArea()) {
                            this.setState((byte) 0);
                        }
                    } else if (!Game.isKeyDown(8)) {
                        this.setState((byte) 0);
                    } else {
                        if (this.type == 3) {
                            return;
                        }
                        if (this.getFacing((byte) 0) == 0) {
                            this.setFlags((byte) 0, (byte) 1);
                        }
                        this.velX = 6;
                        if (this.isOnWalkableArea()) {
                            this.setState((byte) 0);
                        }
                    }
                } else if (Game.isKeyDown(4)) {
                    if (this.getFacing((byte) 0) == 1) {
                        this.setFlags((byte) 0, (byte) 0);
                    }
                    this.velX = this.type == 18 ? -6 : -6;
                } else if (Game.isKeyDown(8)) {
                    if (this.type == 3) {
                        return;
                    }
                    if (this.getFacing((byte) 0) == 0) {
                        this.setFlags((byte) 0, (byte) 1);
                    }
                    this.velX = this.type == 18 ? 6 : 6;
                } else {
                    this.setState((byte) 0);
                }
                switch (key) {
                    case 1: {
                        // In scene 0, key 1 only sets an upward speed of 6 when the next position
                        // is outside the safe areas; elsewhere it enters state 5.
                        if (Game.sceneId == 0) {
                            if (!this.isOnWalkableArea()) {
                                this.velX = 0;
                                this.velY = -6;
                            }
                            break;
                        }
                        this.setState((byte) 5);
                        break;
                    }
                    case 16: {
                        if (Game.sceneId == 0) {
                            return;
                        }
                        if (Player2.skillAQueued) {
                            if (this.skillTimer > 0) {
                                this.setState((byte) 9);
                                Player2.skillAQueued = false;
                            }
                            break;
                        }
                        if (Player2.skillBQueued) {
                            if (this.skillTimer > 0) {
                                this.setState((byte) 10);
                                Player2.skillBQueued = false;
                            }
                            break;
                        }
                        this.setState((byte) 8);
                        break;
                    }
                    case 64: {
                        if (Game.sceneId == 0) break;
                        if (this.getFacing((byte) 0) == 1) {
                            this.setFlags((byte) 0, (byte) 0);
                        }
                        this.actionVariant = 1;
                        this.setState((byte) 4);
                        break;
                    }
                    case 128: {
                        if (Game.sceneId == 0) break;
                        if (this.getFacing((byte) 0) == 0) {
                            this.setFlags((byte) 0, (byte) 1);
                        }
                        this.actionVariant = 1;
                        this.setState((byte) 4);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (key) {
                    // From state 2, key 1 returns to state 0, and key 2 enters state 3 only on a
                    // platform controller. Held keys 4, 8, 32 or 16 then take over, in that order.
                    case 1: {
                        this.setState((byte) 0);
                        break;
                    }
                    case 2: {
                        if (!this.hasController()) break;
                        this.setState((byte) 3);
                        break;
                    }
                }
                if (Game.isKeyDown(4)) {
                    if (this.getFacing((byte) 0) == 1) {
                        this.setFlags((byte) 0, (byte) 0);
                    }
                    this.setState((byte) 1);
                    break;
                }
                if (Game.isKeyDown(8)) {
                    if (this.getFacing((byte) 0) == 0) {
                        this.setFlags((byte) 0, (byte) 1);
                    }
                    this.setState((byte) 1);
                    break;
                }
                // Held key 32 in state 2 follows the same cost and delay rules as key 32 in state
                // 0.
                if (Game.isKeyDown(32)) {
                    if (Game.sceneId == 0) break;
                    if (this.props[1].value >= this.props[1].max / 50 && Game.skillDelays[0] <= 0) {
                        this.props[1].value -= this.props[1].max / 50;
                        this.setState((byte) 7);
                        Game.skillDelays[0] = 80;
                        break;
                    }
                    if (Game.skillDelays[0] > 0) {
                        Game.cooldownWarning = true;
                        break;
                    }
                    if (Game.cooldownWarning || this.props[1].value >= this.props[1].max / 50) break;
                    Game.energyWarning = true;
                    break;
                }
                if (!Game.isKeyDown(16)) break;
                this.setState((byte) 8);
                break;
            }
            case 3:
            case 4:
            case 5:
            case 15:
            case 24: {
                // In these states keys 4 and 8 steer with speed 6, or set velX to 0 when tryStep()
                // reports true.
                if (Game.isKeyDown(4)) {
                    if (this.getFacing((byte) 0) == 1) {
                        this.setFlags((byte) 0, (byte) 0);
                    }
                    this.velX = this.tryStep() ? 0 : -6;
                }
                if (Game.isKeyDown(8)) {
                    if (this.getFacing((byte) 0) == 0) {
                        this.setFlags((byte) 0, (byte) 1);
                    }
                    this.velX = this.tryStep() ? 0 : 6;
                }
                // keyBits only records whether key 64, 128 or 1 was held. Two successive presses
                // with one of them held set fastFall, and a press with none held resets the count.
                int keyBits = 0;
                if (Game.isKeyDown(64)) {
                    if (!this.fastFall) {
                        ++this.jumpPresses;
                        if (this.jumpPresses >= 2) {
                            this.fastFall = true;
                            this.jumpPresses = 0;
                        }
                    }
                    keyBits = 1;
                }
                if (Game.isKeyDown(128)) {
                    if (!this.fastFall) {
                        ++this.jumpPresses;
                        if (this.jumpPresses >= 2) {
                            this.fastFall = true;
                            this.jumpPresses = 0;
                        }
                    }
                    keyBits = 2;
                }
                if (Game.isKeyDown(1)) {
                    if (!this.fastFall) {
                        ++this.jumpPresses;
                        if (this.jumpPresses >= 2) {
                            this.fastFall = true;
                            this.jumpPresses = 0;
                        }
                    }
                    keyBits = 3;
                }
                if (keyBits == 0) {
                    this.jumpPresses = 0;
                }
                switch (key) {
                    case 16: {
                        // At most maxHits (3) air attacks per jump. airAttacks is cleared by idle
                        // and by state 12.
                        if (this.airAttacks >= this.maxHits) {
                            return;
                        }
                        this.setState((byte) 21);
                        this.airAttacks++;
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (key) {
                    // During states 8 and 9, key 16 turns the queued follow-up into attackQueued,
                    // which update() uses to chain when the swing ends.
                    case 16: {
                        Player2.skillAQueued = false;
                        Player2.attackQueued = true;
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (key) {
                    case 16: {
                        Player2.skillBQueued = false;
                        Player2.attackQueued = true;
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (key) {
                    case 16: {
                        // State 10 queues a chain and lets key 4 or 8 switch at once to state 1.
                        Player2.attackQueued = true;
                        break;
                    }
                }
                if (Game.isKeyDown(4)) {
                    if (this.getFacing((byte) 0) == 1) {
                        this.setFlags((byte) 0, (byte) 0);
                    }
                    this.setState((byte) 1);
                    break;
                }
                if (!Game.isKeyDown(8)) break;
                if (this.getFacing((byte) 0) == 0) {
                    this.setFlags((byte) 0, (byte) 1);
                }
                this.setState((byte) 1);
                break;
            }
            case 12: {
                // In state 12, keys 4 and 8 steer at speed 5 and count walkTicks up to 4; with
                // neither held, velX is zeroed.
                if (Game.isKeyDown(4)) {
                    if (this.getFacing((byte) 0) == 1) {
                        this.setFlags((byte) 0, (byte) 0);
                    }
                    this.walkTicks++;
                    if (this.walkTicks >= 4) {
                        this.walkTicks = 4;
                    }
                    this.velX = this.tryStep() ? 0 : -5;
                } else if (Game.isKeyDown(8)) {
                    if (this.getFacing((byte) 0) == 0) {
                        this.setFlags((byte) 0, (byte) 1);
                    }
                    this.walkTicks++;
                    if (this.walkTicks >= 4) {
                        this.walkTicks = 4;
                    }
                    this.velX = this.tryStep() ? 0 : 5;
                } else {
                    this.velX = 0;
                    this.walkTicks = 0;
                }
                switch (key) {
                    case 16: {
                        if (this.airAttacks >= this.maxHits) {
                            return;
                        }
                        this.setState((byte) 21);
                        this.airAttacks++;
                        this.walkTicks = 0;
                        break;
                    }
                }
                break;
            }
            case 18: {
                // In state 18, key 1 or 2 enters state 19 and advances the kind-17 sprite whose
                // index equals groupIndex.
                if (Game.isKeyDown(2) || Game.isKeyDown(1)) {
                    this.setState((byte) 19);
                    for (int index = 0; index < Game.sprites.length; index++) {
                        if (Game.sprites[index].getKind() == 17 && index == this.groupIndex && Game.sprites[index].actionState != this.maxStage + 1 && Game.sprites[index].actionState != 6) {
                            Game.sprites[index].actionState++;
                        }
                    }
                }
                switch (key) {
                    case 64: {
                        // Keys 64 and 128 leave state 18 for state 4 with the given facing and
                        // raise pauseInput.
                        this.facing = 0;
                        Player2.pauseInput = true;
                        this.setState((byte) 4);
                        break;
                    }
                    case 128: {
                        Player2.pauseInput = true;
                        this.facing = 1;
                        this.setState((byte) 4);
                        break;
                    }
                }
                break;
            }
            case 19: {
                // State 19 moves by 3 on y while key 1 or 2 is held. Edge test 2 stops the key-1
                // move, and edge test 3 switches the key-2 move to state 3. With neither key held
                // it goes to state 18, or to state 3 when only edge test 3 holds.
                if (Game.isKeyDown(1)) {
                    if (this.isNearEdge((byte) 2)) {
                        this.velX = 0;
                        this.velY = 0;
                        return;
                    }
                    this.velY = -3;
                    this.velX = 0;
                    break;
                }
                if (Game.isKeyDown(2)) {
                    if (this.isNearEdge((byte) 3)) {
                        this.setState((byte) 3);
                    }
                    this.velY = 3;
                    this.velX = 0;
                    break;
                }
                if (this.isNearEdge((byte) 2)) {
                    this.setState((byte) 18);
                    break;
                }
                if (this.isNearEdge((byte) 3)) {
                    this.setState((byte) 3);
                    break;
                }
                this.setState((byte) 18);
                break;
            }
            case 52: {
                switch (key) {
                    case 16: {
                        Player2.attackQueued = true;
                        break;
                    }
                }
                break;
            }
        }
        // The window is shared between both queues. Each handled press takes one from skillTimer
        // while a queue is set, or two when both are set. Below 0 the queue is dropped and the
        // timer restored to 20, so from 20 that happens on the 21st press.
        if (Player2.skillAQueued) {
            this.skillTimer--;
            if (this.skillTimer < 0) {
                Player2.skillAQueued = false;
                this.skillTimer = 20;
            }
        }
        if (Player2.skillBQueued) {
            this.skillTimer--;
            if (this.skillTimer < 0) {
                Player2.skillBQueued = false;
                this.skillTimer = 20;
            }
        }
        // pauseInput is counted at the very end, so it does not stop the state handling above.
        if (Player2.pauseInput) {
            if (pauseFrames > 0) {
                --pauseFrames;
                return;
            }
            Player2.pauseInput = false;
            pauseFrames = 4;
        }
    }

    /**
     * In scene 0, drawShadow() runs before the sprite. In other scenes an ellipse shadow is
     * painted after it, unless game state 15, stage type 7, type 18, a platform controller or one
     * of the listed states rules it out.
     */
    public final void draw(Graphics g) {
        if (Game.sceneId == 0 && Game.gameState != 15) {
            this.drawShadow(g);
        }
        super.draw(g);
        if (Game.gameState != 15 && Game.sceneId != 0 && Game.stageType != 7 && this.actionState != 4 && this.type != 18 && this.actionState != 5 && this.actionState != 12 && this.actionState != 3 && this.actionState != 21
                && this.actionState != 57 && this.actionState != 59 && this.actionState != 18 && this.actionState != 19 && this.actionState != 11 && !this.hasController()) {
            // shadow under the player
            Painter.resetClip(g);
            g.setColor(0);
            // Types 1 and 18 get a fixed 74 by 10 ellipse centred on posX at their own posY, with
            // the clip set to 0, 0, 240, 320.
            if (this.type == 1 || this.type == 18) {
                g.setClip(0, 0, 240, 320);
                g.setColor(3881787);
                g.fillArc(this.posX - Game.cameraX - 37, this.posY - Game.cameraY - 6, 74, 10, 0, 360);
                g.setClip(0, 0, 240, 320);
                return;
            }
            // With negative posY the shadow stays at groundY and is twice shadowHalfWidth wide;
            // otherwise it is a fixed 20 by 6 ellipse at groundY.
            if (this.posY < 0) {
                if (this.velY > 0) {
                    this.shadowHalfWidth++;
                    if (this.shadowHalfWidth > 10) {
                        this.shadowHalfWidth = 10;
                    }
                } else {
                    this.shadowHalfWidth--;
                    if (this.shadowHalfWidth < 10) {
                        this.shadowHalfWidth = 10;
                    }
                }
                // The shadow width is twice shadowHalfWidth.
                g.fillArc(this.posX - Game.cameraX - this.shadowHalfWidth, Player2.groundY - 3 - Game.cameraY, this.shadowHalfWidth << 1, 4, 0, 360);
                return;
            }
            g.fillArc(this.posX - 10 - Game.cameraX, Player2.groundY - 3 - Game.cameraY, 20, 6, 0, 360);
        }
    }

    /**
     * Takes the first prize overlapping getBorder(false) whose state[1] is not 3 and applies
     * PrizeSprite.spriteDefs[1] as (property, amount) pairs. It then spawns an effect at the
     * player's next position and ends the prize. Every prize uses definition 1 here, while
     * checkItems() reads each prize's own definition.
     */
    private void checkPrizes() {
        int debug = 0;
        try {
            if (Game.prizes != null) {
                PrizeSprite prize = (PrizeSprite) Game.findOverlap(this.getBorder(false), Game.prizes);
                debug = 1;
                if (prize != null && prize.state[1] != 3) {
                    debug = 2;
                    short[] def = PrizeSprite.spriteDefs[1];
                    debug = 21;
                    // The last two entries are not pairs. A definition of length 6 gives count 4
                    // and two pairs, (def[0], def[1]) and (def[2], def[3]).
                    int count = def.length - 2;
                    debug = 5;
                    for (int index = 0; index < count >> 1; index++) {
                        this.changeProperty(def[index << 1], def[(index << 1) + 1]);
                    }
                    Projectile.spawnProjectile(Game.player.posX + Game.player.velX, Game.player.posY + Game.player.velY, 1, 11, 3, 0, 0, 1);
                    debug = 7;
                    prize.endAction();
                }
            }
        }
        catch (Exception err) {
            System.out.println("   checkGoods er = " + err + "    ,debug = " + debug);
        }
    }

    /**
     * Handles every active prize overlapping the body whose state[1] is not 3, reading (code,
     * amount) pairs from that prize's own definition and ending with event 29 for it. Pairs that
     * continue skip the generic event 32; the rest report code and amount through it.
     */
    private void checkItems() {
        if (Game.isSuspended()) {
            return;
        }
        int debug = 0;
        try {
            debug = 1;
            if (Game.prizes != null) {
                for (int index = 0; index < Game.prizes.length; index++) {
                    if (Game.prizes[index].active && rectsOverlap(this.getBorder(false), Game.prizes[index].getBorder()) && Game.prizes != null && Game.prizes[index].state[1] != 3) {
                        debug = 2;
                        short[] def = PrizeSprite.spriteDefs[Game.prizes[index].state[2]];
                        debug = 3;
                        // Here the last three entries are left out: length 7 gives count 4 and two
                        // pairs.
                        int count = def.length - 3;
                        debug = 4;
                        for (int entry = 0; entry < count >> 1; entry++) {
                            debug = 7;
                            switch (def[entry << 1]) {
                                case 0: {
                                    // Code 0 reports the current property 0 value and the amount
                                    // through event 27 instead of event 32.
                                    EventScheduler.enqueue(27, this.props[0].value, def[(entry << 1) + 1]);
                                    continue;
                                }
                                case 6: {
                                    debug = 8;
                                    break;
                                }
                                case 9:
                                case 10:
                                case 11: {
                                    debug = 9;
                                    // Codes 9 to 11 pick skills 0 to 2. Code 10 makes currentSkill
                                    // 1, zeroes its level if the last pickup was another skill,
                                    // adds skillCosts[1] (10) and clears cooldowns[4].
                                    if ((currentSkill = (byte) (def[entry << 1] - 9)) != lastSkill) {
                                        skillLevels[currentSkill] = 0;
                                    }
                                    skillLevels[currentSkill] += skillCosts[currentSkill];
                                    Player2.lastSkill = currentSkill;
                                    Player2.cooldowns[4] = 0;
                                    EventScheduler.enqueue(31, 0, 0);
                                    continue;
                                }
                                case 12:
                                case 13:
                                case 14: {
                                    // Codes 12 to 14 move Game.player's tickCount on by 10 and
                                    // restart the bonus timer and frame.
                                    Game.player.tickCount += 10;
                                    Game.bonusTimer = 0;
                                    Game.bonusFrame = 0;
                                    continue;
                                }
                                case 15: {
                                    EventScheduler.enqueue(30, index, 0);
                                    continue;
                                }
                                case 16: {
                                    // Code 16 enqueues event 28 and then still reaches event 32.
                                    EventScheduler.enqueue(28, 0, 0);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            EventScheduler.enqueue(32, def[entry << 1], def[(entry << 1) + 1]);
                        }
                        EventScheduler.enqueue(29, index, 0);
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("check goods ex= " + e + "" + debug);
        }
    }

    /**
     * Tests the next position (position plus velocity) against each safeAreas rectangle {x, y, w,
     * h} with inclusive edges. For example, {100, 200, 50, 40} accepts x from 100 to 150 and y
     * from 200 to 240.
     */
    private boolean isOnWalkableArea() {
        for (int i = 0; i < ResourceLoader.safeAreas.length; i++) {
            if (this.posX + this.velX >= ResourceLoader.safeAreas[i][0] && this.posX + this.velX <= ResourceLoader.safeAreas[i][0] + ResourceLoader.safeAreas[i][2] && this.posY + this.velY >= ResourceLoader.safeAreas[i][1]
                    && this.posY + this.velY <= ResourceLoader.safeAreas[i][1] + ResourceLoader.safeAreas[i][3]) {
                return true;
            }
        }
        return false;
    }

    /**
     * In stage types 0 and 4, finds the first headTable row for the current scene whose rectangle
     * overlaps the body. When Painter.emptyMarks for that row is -1 it enqueues events 6 and 21,
     * and this repeats on each update while both the overlap and the mark last.
     */
    private void checkGenes() {
        if (Game.isBlocked()) {
            return;
        }
        if (Game.stageType == 0 || Game.stageType == 4) {
            try {
                int[] border = this.getBorder(true);
                int index = 0;
                byte zone;
                while (true) {
                    if (index >= ResourceLoader.headTable.length) {
                        zone = -1;
                        break;
                    }
                    if (ResourceLoader.headTable[index][0] == Game.sceneId && GameSprite.rectsOverlap(border, new int[]{ResourceLoader.headTable[index][1], ResourceLoader.headTable[index][2], ResourceLoader.headTable[index][3], ResourceLoader.headTable[index][4]})) {
                        zone = (byte) index;
                        break;
                    }
                    index++;
                }
                if (zone != -1 && Painter.emptyMarks[zone] == -1) {
                    EventScheduler.enqueue(6, zone, 0);
                    EventScheduler.enqueue(21, 0, 0);
                }
            }
            catch (Exception err) {
                System.out.println("checkGene error =  " + err + " debug = " + 0);
            }
        }
    }

    /**
     * Polled for the current scriptStep, it returns true once that step is done, and for some
     * commands also drives the actor while waiting. An exception is logged and reported as not
     * done, so the script waits instead of moving on.
     */
    final boolean shouldAct() {
        int debug = 0;
        // Script key values 50, 52, 54 and 56 pick entries 0 to 3 through value % 50 / 2; 54 gives
        // 4 / 2 = 2.
        byte[] keyCodes = new byte[]{-1, -3, -4, -2};
        try {
            debug = 10;
            switch (this.scriptStep[0]) {
                case 0: {
                    debug = 15;
                    // Command 0 is done at once when it has arguments. Otherwise it is done when
                    // the animation reaches its last frame, which leaves the switch and returns
                    // true at the end.
                    if (this.scriptStep.length > 1) {
                        return true;
                    }
                    if (this.scriptStep[0] < 0) {
                        return true;
                    }
                    debug = 111;
                    if (this.tickCount >= this.frames.length - 1) {
                        break;
                    }
                    return false;
                }
                case 1:
                case 46: {
                    debug = 2;
                    short targetX = this.scriptStep[1];
                    if (this.posX == targetX) {
                        this.setState((byte) 0);
                        return true;
                    }
                    // The actor turns toward the target using the position from before the last
                    // move, and velX goes through signedSpeed() on each poll.
                    if (this.frameW < targetX && this.getFacing((byte) 0) != 1) {
                        this.setFlags((byte) 0, (byte) 1);
                    } else if (this.frameW > targetX && this.getFacing((byte) 0) != 0) {
                        this.setFlags((byte) 0, (byte) 0);
                    }
                    this.velX = this.signedSpeed(this.velX);
                    if (this.actionState == 0) {
                        this.setState((byte) 1);
                    }
                    // stop once the target lies between the old and the new position
                    if ((this.prevX - targetX) * (this.frameW - targetX) < 0) {
                        // Example: target 100, frameW 96 and prevX 102 give 2 × -4 = -8, so posX
                        // snaps to 100.
                        this.posX = this.scriptStep[1];
                        this.setState((byte) 0);
                        return true;
                    }
                    return false;
                }
                case 2:
                case 100:
                case 107:
                case 109:
                case 120: {
                    debug = 13;
                    // Timer commands finish only when no dialog is running and animCounter has
                    // reached animLimit.
                    if (Game.isDialogDone() && this.animCounter >= this.animLimit) {
                        return true;
                    }
                    return false;
                }
                case 3:
                case 4:
                case 5:
                case 15: {
                    debug = 12;
                    // Commands 3, 4, 5 and 15 finish when the actor is back in state 0, or when
                    // the step has an argument and animCounter has passed animLimit.
                    if (this.actionState == 0) {
                        return true;
                    }
                    if (this.scriptStep.length > 1 && this.animCounter > this.animLimit) {
                        return true;
                    }
                    return false;
                }
                case 11:
                case 35: {
                    debug = 7;
                    // Commands 11 and 35 follow an arc. fallLimit comes from scriptStep[3] when
                    // the step has arguments, fallSpeed grows by getDepth() on each poll, and the
                    // arc ends once posY reaches 448 while fallSpeed is positive.
                    if (this.scriptStep.length > 1) {
                        fallLimit = this.scriptStep[3];
                    }
                    fallSpeed += this.getDepth();
                    this.velY = fallSpeed;
                    this.velX = -this.signedSpeed(fallLimit);
                    if (this.posY >= 448 && fallSpeed > 0) {
                        this.velY = 0;
                        this.velX = 0;
                        fallSpeed = 0;
                        fallLimit = 0;
                        return true;
                    }
                    return false;
                }
                case 47: {
                    // Command 47 waits for the last frame, then switches the actor to type 19 and
                    // hides guide 0.
                    if (this.tickCount >= this.frames.length - 1) {
                        this.type = 19;
                        this.setState((byte) 0);
                        Game.guides[0].visible = false;
                        Game.guides[0].active = false;
                        return true;
                    }
                    return false;
                }
                case 56: {
                    // Command 56 keeps going while posX < scriptStep[1] and posY > scriptStep[2],
                    // then returns to state 0.
                    if (this.posX < this.scriptStep[1] && this.posY > this.scriptStep[2]) {
                        return false;
                    }
                    this.setState((byte) 0);
                    return true;
                }
                case 101: {
                    debug = 15;
                    if (this.animCounter >= this.animLimit) {
                        return true;
                    }
                    return false;
                }
                case 104: {
                    debug = 5;
                    if (this.animCounter >= this.animLimit) {
                        return true;
                    }
                    return false;
                }
                case 105: {
                    debug = 4;
                    if (Painter.shade <= 0) {
                        return true;
                    }
                    return false;
                }
                case 106: {
                    debug = 6;
                    // Command 106 finishes when the camera reaches or passes the target between
                    // the previous and current frame. Target 300 with prevCameraX 296 and cameraX
                    // 304 gives -4 × 4 = -16, so cameraX snaps to 300. Only positive targets are
                    // tested, and both are then cleared.
                    if (this.velocityX > 0 && (Game.prevCameraX - this.velocityX) * (Game.cameraX - this.velocityX) <= 0) {
                        Game.cameraX = this.velocityX;
                        this.velocityX = -1;
                        this.velocityY = -1;
                        return true;
                    }
                    if (this.velocityY > 0 && (Game.prevCameraY - this.velocityY) * (Game.cameraY - this.velocityY) <= 0) {
                        Game.cameraY = this.velocityY;
                        this.velocityX = -1;
                        this.velocityY = -1;
                        return true;
                    }
                    return false;
                }
                case 108: {
                    debug = 3;
                    // For values 50 to 56 the key whose keyCodes entry matches is accepted;
                    // otherwise a lastKeyCode equal to the value itself is. A match clears
                    // lastKeyCode and scriptActions.
                    if (scriptActions[1] != 50 && scriptActions[1] != 52 && scriptActions[1] != 54 && scriptActions[1] != 56 || Game.lastKeyCode != keyCodes[scriptActions[1] % 50 / 2]) {
                        if (scriptActions[1] == Game.lastKeyCode) {
                            Game.lastKeyCode = 0;
                            scriptActions = null;
                            return true;
                        }
                        return false;
                    }
                    Game.lastKeyCode = 0;
                    scriptActions = null;
                    return true;
                }
                case 110: {
                    // Command 110 never finishes through this method.
                    return false;
                }
                case 111: {
                    debug = 16;
                    switch (this.demoType) {
                        case 0: {
                            // Sub-command 0 sets the cutscene flag from animLimit. Sub-command 1
                            // switches type to animLimit with an effect and enters state 49, and 2
                            // releases enemy 1 as a Boss; all of them finish at once.
                            Game.cutscene = this.animLimit != 0;
                            return true;
                        }
                        case 1: {
                            this.type = (byte) this.animLimit;
                            Projectile.spawnProjectile(this.facing == 0 ? this.posX + 26 : this.posX, this.posY + 3, 1, 16, 0, 0, 0, 6);
                            this.setState((byte) 49);
                            return true;
                        }
                        case 2: {
                            ((Boss) Game.enemies[1]).scriptReleased = true;
                            return true;
                        }
                        default: {
                            return true;
                        }
                    }
                }
                case 115: {
                    debug = 14;
                    // Command 115 walks at speed scriptStep[2] until posX reaches scriptStep[1].
                    if (this.posX >= this.scriptStep[1]) {
                        this.velX = 0;
                        return true;
                    }
                    this.velX = this.scriptStep[2];
                    return false;
                }
                default: {
                    debug = 16;
                    // Other commands finish at once when negative, and otherwise when the
                    // animation reaches its last frame.
                    if (this.scriptStep[0] < 0) {
                        return true;
                    }
                    debug = 111;
                    if (this.tickCount >= this.frames.length - 1) {
                        debug = 21;
                        return true;
                    }
                    return false;
                }
            }
        }
        catch (Exception ex) {
            System.out.println("demoActionFinish error = " + ex + "debug= " + debug);
            return false;
        }
        return true;
    }

    /**
     * Reacts to an action code while this actor runs script pendingAction. Scripts 1, 3 and 9
     * start demo actor 6 on script 21 when their action arrives and actor 6 has no script (-1).
     * Script 0 adds 100 to property 6 on action 25, and scripts 19 and 20 turn, start or show
     * other actors and end cutscenes.
     */
    final void updateAction(int action) {
        switch (this.pendingAction) {
            case 0: {
                if (action == 25) {
                    this.changeProperty(6, 100);
                    return;
                }
                break;
            }
            case 1: {
                if (action == 7 && Game.demoActors[6].pendingAction == -1) {
                    Game.demoActors[6].inPlay = true;
                    Game.demoActors[6].pendingAction = 21;
                    Game.demoActors[6].actionIndex = -1;
                    Game.demoActors[6].nextScriptStep();
                    return;
                }
                break;
            }
            case 2: {
                if (action == 8) {
                    Game.enemies[0].facing = 0;
                    return;
                }
                break;
            }
            case 3: {
                if (action == 16 && Game.demoActors[6].pendingAction == -1) {
                    Game.demoActors[6].inPlay = true;
                    Game.demoActors[6].pendingAction = 21;
                    Game.demoActors[6].actionIndex = -1;
                    Game.demoActors[6].nextScriptStep();
                    return;
                }
                break;
            }
            case 9: {
                if (action == 5 && Game.demoActors[6].pendingAction == -1) {
                    Game.demoActors[6].inPlay = true;
                    Game.demoActors[6].pendingAction = 21;
                    Game.demoActors[6].actionIndex = -1;
                    Game.demoActors[6].nextScriptStep();
                    return;
                }
                break;
            }
            case 19: {
                if (action == 15 || action == 43) {
                    Game.cutscene = false;
                }
                if (action == 12 || action == 35) {
                    Game.demoActors[0].facing = 0;
                }
                if (action == 13 || action == 38) {
                    Game.demoActors[0].facing = 1;
                }
                if (action == 44 && Game.demoActors[0].pendingAction == -1) {
                    Game.demoActors[0].pendingAction = 23;
                    Game.demoActors[0].actionIndex = -1;
                    Game.demoActors[0].nextScriptStep();
                    return;
                }
                break;
            }
            case 20: {
                switch (action) {
                    case 19: {
                        Game.demoActors[1].pendingAction = 24;
                        Game.demoActors[1].actionIndex = -1;
                        Game.demoActors[1].nextScriptStep();
                        Game.enemies[4].visible = true;
                        Game.enemies[4].facing = 0;
                        Game.enemies[5].visible = true;
                        Game.enemies[5].facing = 0;
                        return;
                    }
                    case 26: {
                        Game.cutscene = false;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reports false while the game is blocked, even with an NPC attached.
     */
    private boolean hasAttachedNpc() {
        if (Game.isBlocked()) {
            return false;
        }
        if (this.attachedNpc != null) {
            return true;
        }
        return false;
    }

    /**
     * Sums props[3], baseOffsets[skillIndex] and per-skill bonuses. Skill 0 depends on the state:
     * 13 adds 50, props[18] and 5 per upgradeLevels[3]; 54 adds 10 and the same two; otherwise it
     * adds 30, plus 5 per weaponBonus and per upgradeLevels[1] for weapon type 0. Example: 40 + 5
     * + 30 + 10 + 5 = 90. Skills 1 and 2 add attackTables[0][1] and 40. baseOffsets has three
     * entries, so a higher index throws, which is caught and gives 0.
     */
    final int getAttack(int skillIndex) {
        try {
            int attack;
            switch (skillIndex) {
                case 0: {
                    switch (this.actionState) {
                        case 13: {
                            return this.props[3].value + baseOffsets[0] + 50 + this.props[18].value + Game.upgradeLevels[3] * 5;
                        }
                        case 54: {
                            return this.props[3].value + baseOffsets[0] + 10 + this.props[18].value + Game.upgradeLevels[3] * 5;
                        }
                        default: {
                            if (Player2.weaponType == 0) {
                                return this.props[3].value + baseOffsets[0] + 30 + Game.weaponBonus[Player2.weaponType] * 5 + Game.upgradeLevels[1] * 5;
                            }
                            return this.props[3].value + baseOffsets[0] + 30;
                        }
                    }
                }
                case 1:
                case 2: {
                    return this.props[3].value + baseOffsets[skillIndex] + attackTables[0][1] + 40;
                }
                default: {
                    attack = this.props[3].value + baseOffsets[skillIndex] + attackTables[0][1];
                    break;
                }
            }
            return attack;
        }
        catch (Exception er) {
            System.out.println("    getAttack er = " + er);
            return 0;
        }
    }

    /**
     * Maps charge slots 0 to 4 to the attackTables entry subtracted from maxSkillCharge; any other
     * slot gets 0. Slot 3 must have a positive reduction for key 1024 to spend it. With the
     * starting tables, [0][0] and [1][0] are 1 and the rest 0.
     */
    private static byte skillReduction(int skillIndex) {
        switch (skillIndex) {
            case 0: {
                return Player2.attackTables[0][0];
            }
            case 1: {
                return Player2.attackTables[2][3];
            }
            case 2: {
                return Player2.attackTables[2][2];
            }
            case 3: {
                return Player2.attackTables[1][1];
            }
            case 4: {
                return Player2.attackTables[1][0];
            }
            default: {
                return 0;
            }
        }
    }
}
