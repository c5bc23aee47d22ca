/*
 * Runs a per-frame event loop. Callers post (code, arg1, arg2) triples with enqueue into a 30-slot
 * ring buffer, and run drains the buffer in order, turning each code into changes on the Game, its
 * sprites and shared static fields, then advances the tick count and checks timers. updateTimers
 * posts timer events only after the drain has finished, so those events run on the next call to
 * run. updateEnemy paces a wave: it counts idle calls, posts code 21, and tears the wave area down
 * once the wave's step limit is reached. The queue, timers and tick count are static, so every
 * instance shares them; each construction resets the tick count and restarts timer 3.
 */
package act_02;

public final class EventScheduler
{

    private Game game;

    /**
     * Ring buffer of pending events stored as shorts. queueHead is the next row to read and
     * queueTail the next row to write, and both wrap modulo 30.
     */
    private static short[][] eventQueue = new short[30][3];

    private static byte queueHead = 0;

    private static byte queueTail = 0;

    /**
     * Raised by tickIncrement once per run while running is set. Timer start ticks are compared
     * against this value.
     */
    private static int tickCount;

    private static int tickIncrement;

    /**
     * Five timer slots. A slot fires once tickCount reaches its start tick plus its interval, but
     * only while its timerActive flag is set.
     */
    private static int[][] timerTable = new int[5][3];

    private static boolean[] timerActive = new boolean[5];

    private static boolean running;

    /**
     * Counts updateEnemy calls since the last wave step. The 21st call takes a step.
     */
    int idleCounter;

    /**
     * Number of steps taken in the current wave, compared with column 7 of that wave's headTable
     * row.
     */
    int hitCounter;

    private static int maxCount = 35;

    private static int flipState;

    /**
     * Timer 3 starts with a count of 0, so it fires once 100 ticks later and then switches itself
     * off, until a code-14 event for slot 3 restarts it.
     */
    public EventScheduler(Game owner)
    {
        running = true;
        tickIncrement = 1;
        tickCount = 0;
        // timer 3: remaining count, start tick, interval
        timerTable[3][0] = 0;
        timerTable[3][1] = tickCount;
        timerTable[3][2] = 100;
        timerActive[3] = true;
        game = owner;
    }

    public final void run()
    {
        // Events are handled in the order they were posted, and the loop stops when head meets
        // tail.
        while(queueTail != queueHead) 
        {
            short code = eventQueue[queueHead][0]; // event code
            short arg1 = eventQueue[queueHead][1]; // first argument
            short arg2 = eventQueue[queueHead][2]; // second argument
            // Each event has its own try, so a failing handler prints its code and the loop still
            // goes on to the next event.
            try
            {
                switch(code)
                {
                case 27: // pending stage; the second argument is the one that stays
                    Game.pendingStage = arg1;
                	Game.pendingStage = arg2;
                    Game.stageCounter = 0;
                	break;
                case 14: // timer fired
                    switch(arg1)
                    {
                    // Restarting slot 3 from the current tick keeps it firing every 100 ticks. It
                    // fires when tickCount reaches 100, this restart sets its start tick to 100
                    // because the tick advances only after the drain, and the next firing comes at
                    // 200.
                    case 3:
                        timerActive[3] = true;
                        timerTable[3][1] = tickCount;
                        break;
                    }
                	break;	
                case 30:
                    game.nextState = 24;
                	break;         
                case 38:
                    // A bound of -1 marks that no wave area is set, the same value updateEnemy
                    // writes when a wave ends. The scene is then reloaded.
                    Game.leftBound = -1;
                    Game.rightBound = -1;
                    game.reloadScene();
                    game.resetSprites();
                    break;
                case 37:
                    switch(arg1)
                    {
                    case 0:
                        Projectile.spawnProjectile(game.player.posX, game.player.posY - 15, 1, 15, 7, 0, 0, 27);
                        Painter.fadeActive = true;
                        break;
                    }
                	break;   
                case 15:
                    game.setState((byte)2);
                    break;  
                case 17:
                    // Switches to state 4 only when the Painter buffer entry for arg1 is zero, and
                    // also clears the pending nextState.
                    if(Painter.buffer[arg1] == 0)
                    {
                        game.setState((byte)4);
                        game.nextState = -1;
                    }
                	break;                          
                case 16:
                    Player2.frozen = true;
                    game.lockControls = true;
                    game.flags[3] = 1; 
                	break;                          
                case 18:
                    game.setState((byte)23);
                	break;          
                case 20:
                    game.setState((byte)25);
                	break;          
                case 21: // move every boss to its spawn entry
                    // Spawn entries for the current map, which code 6 sets. Entry i pairs with
                    // boss slot i, and empty boss slots are skipped.
                    short[][] itemTable = ResourceLoader.trackSpawns[Game.mapId];
                    for(int i = 0; i < itemTable.length; i++)
                    {
                        if(game.bosses[i] != null)
                        {
                            game.bosses[i].moveToSpawn(itemTable, i);
                        }
                    }
                	break;                                 
                case 22: // spawn every boss, or drop them when there is no track data
                    if(ResourceLoader.trackSpawns == null)
                    {
                        game.bosses = null; 
                    }
                    else
                    {
                        short[][] itemTableA = ResourceLoader.trackSpawns[Game.mapId];
                        // Each boss placed raises busyCount, and a positive busyCount is what lets
                        // updateEnemy resume stepping the wave.
                        for(int k = 0; k < itemTableA.length; k++)
                        {
                            if(game.bosses[k] != null)
                            {
                                game.bosses[k].spawnAt(itemTableA, k);
                                game.busyCount++;
                            }
                        }
                	}
                	break;         
                case 23: // activate mover
                    game.movers[arg1].active = true;
                	break;   
                case 24: // count up; past maxCount the mover is replaced
                    if(game.movers[arg1].mode++ >= maxCount)
                    {
                        game.movers[arg1] = new MovingSprite(arg1, 0);
                    }
                	break;                                                                  
                case 25: // activate npc
                    game.npcs[arg1].active = true;
                	break;                                                    
                case 26: // activate sprite
                    game.sprites[arg1].active = true;
                	break;    
                case 29: // prize ends with the effect stored last in its definition
                    // length - 3 + 2 is length - 1, the last entry of the row for this item type.
                    // Row 0 has length 7, which gives index 6 and effect 2.
                    int effectIndex = PrizeSprite.spriteDefs[game.prizes[arg1].state[2]].length - 3 + 2;
                	short effect = PrizeSprite.spriteDefs[game.prizes[arg1].state[2]][effectIndex];
                    // Item types 7, 8 and 9 spawn their effect 10 pixels below the prize's bottom
                    // edge and are not counted. Every other type adds to prizeCount and spawns its
                    // effect 25 pixels below. Both cases are centred horizontally on the prize.
                    if(game.prizes[arg1].state[2] != 7 && game.prizes[arg1].state[2] != 8 && game.prizes[arg1].state[2] != 9)
                	{
                        TaskChecker.prizeCount++;
                        Projectile.spawnProjectile(game.prizes[arg1].posX + game.prizes[arg1].frameW / 2, game.prizes[arg1].posY + game.prizes[arg1].frameH + 25, 1, 11, 3, 0, 0, effect);
                    } 
                    else
                    {
                        Projectile.spawnProjectile(game.prizes[arg1].posX + game.prizes[arg1].frameW / 2, game.prizes[arg1].posY + game.prizes[arg1].frameH + 10, 1, 11, 10, 0, 0, effect);
                	}             
                    // endAction either starts the prize's final flight or deactivates it,
                    // depending on its item type.
                    game.prizes[arg1].endAction();
                	break;         
                case 35: // show actor
                    game.demoActors[arg1].setState((byte)game.demoActors[arg1].type);
                    game.demoActors[arg1].setControlled(true);
                	break;     
                case 36: // release actor
                    if(game.demoActors != null)
                	{
                        game.demoActors[arg1].setControlled(false);
                    }
                	break;    
               
                case 31:
                    Game.resetA = 0;
                    Game.resetB = 0; 
                	break;  
                case 4:
                    flipState = -flipState;
                	break;       
                case 6: // enemy wave start
                    // Columns 6, 9 and 10 of the wave's headTable row give the map, the layer and
                    // the spawn height. enemyId keeps the row so that updateEnemy can later read
                    // its limit and follow-up columns.
                    Game.mapId = (byte)ResourceLoader.headTable[arg1][6];
                    Game.layerId = (byte)ResourceLoader.headTable[arg1][9];
                    Game.enemyId = (byte)arg1;
                    // Zero marks this wave as started. updateEnemy sets it to 2 when the wave
                    // ends.
                    Painter.emptyMarks[arg1] = 0;
                    // The wave area spans 30 pixels either side of a 240-pixel view starting at
                    // cameraX. For example, cameraX 100 gives leftBound 70 and rightBound 370.
                    Game.leftBound  = (short)(game.cameraX - 30);
                    Game.rightBound  = (short)(game.cameraX + 240 + 30);
                    Game.spawnY = ResourceLoader.headTable[arg1][10];
                     // Outside stage types 1 and 43, two projectiles mark the wave edges 20 pixels
                     // inside each bound. With bounds 70 and 370 they appear at x 90 and x 350.
                     if(Game.stageType != 1 && Game.stageType != 43)
                    {
                        int x1= Game.leftBound + 20;
                        int x2= Game.rightBound - 20;
                        int trgY= Game.spawnY ;
                        Projectile.spawnProjectile(x1,trgY,1,20,0,0,0,31);
                        Projectile.spawnProjectile(x2,trgY,1,20,0,0,0,31);
                        game.sceneBusy = true;   
                    }
                	break;               	
                case 32:
                	game.player.changeProperty(arg1, arg2);
                	break; 
                }  
            }
            catch(Exception ex)
            {
                System.out.println((new StringBuffer()).append("checkEvent error ex   ").append(ex).append(", ").append(code).toString()); 
            }
            // The head moves on after the catch, so a failed event is dropped rather than retried.
            queueHead = (byte)(++queueHead % 30);
        }
        // Both indices return to slot 0 once the queue is empty, so the next frame fills the
        // buffer from its first row.
        queueHead = (queueTail = 0);
        // Timers are checked after the drain, so anything they post waits for the next run.
        if(running) {
            tickCount += tickIncrement;
        }
        updateTimers();
    }

    /**
     * Appends without checking for room. With 30 slots, 29 events can wait at once; a 30th moves
     * the tail onto the head, and the queue then reads as empty. All three values are narrowed to
     * short.
     */
    public static void enqueue(int code, int arg1, int arg2)
    {
        eventQueue[queueTail][0] = (short)code;
        eventQueue[queueTail][1] = (short)arg1;
        eventQueue[queueTail][2] = (short)arg2;
        queueTail = (byte)(++queueTail % 30);
    }

    private static void updateTimers()
    {
        if(running)
        {
            for(byte slot = 0; slot < 5; slot++)
            {
                // A firing posts code 14 with the slot and its remaining count, then counts down.
                // A count that is already 0 stays 0 and switches the slot off, so a count of 0
                // means the slot fires once.
                if(timerActive[slot] && tickCount >= timerTable[slot][1] + timerTable[slot][2])
                {
                    enqueue(14, slot, timerTable[slot][0]);
                    if(timerTable[slot][0] > 0)
                        timerTable[slot][0]--;
                    if(timerTable[slot][0] == 0)
                        timerActive[slot] = false;
                }
            }

        }
    }

    public final void updateEnemy()
    {
        try
        {
    		// Nothing happens until a code-22 spawn has raised busyCount. A negative count is
    		// clamped back to 0.
    		if(game.busyCount <= 0)
    		{
                game.busyCount = 0;  
    			return;
    		}
    		
            if(game.pauseTimer > 0)
                return;     
    		// The wave is over once the step count reaches column 7 of the current wave's row. The
    		// area bounds go back to -1, emptyMarks becomes 2, and the scene is marked ready.
    		if(hitCounter >= ResourceLoader.headTable[Game.enemyId][7])
    		{
                hitCounter = 0;
                game.busyCount = 0; 
                Painter.emptyMarks[Game.enemyId] = 2;
                Game.rightBound  =-1 ;
                Game.leftBound  =-1 ;
                game.sceneBusy = false;
                game.sceneReady = true;
                game.sceneStep = 0;
                if(Game.stageType == 23) {
                    TaskChecker.taskDone = true;
                }   
                if(Game.stageType == 43)
                { 
                    game.spawnEffect(1,2);   
                }   
                // A -1 in column 8 means there is no follow-up spawn. Otherwise columns 8, 9 and
                // 10 are passed to spawnAt.
                if(ResourceLoader.headTable[Game.enemyId][8] == - 1) 
                    return; 
                game.spawnAt(ResourceLoader.headTable[Game.enemyId][8],ResourceLoader.headTable[Game.enemyId][9],ResourceLoader.headTable[Game.enemyId][10]);
    		}
    		else
    		{
                // The test compares the old value, so 20 calls return here and the 21st takes a
                // step. The step zeroes busyCount, so further steps wait until bosses are placed
                // again; the posted code 21 runs on the next run.
                if(idleCounter ++ < 20)
    				return;
                hitCounter ++;
                idleCounter = 0;
                game.busyCount = 0; 
                enqueue(21,0,0); 				
				return;
    		}
        }
        catch(Exception ex)
        {
            System.out.println((new StringBuffer()).append("judgeGeneEnemy  errro =  ").append(ex).toString());
        }
        return;
    }

}
