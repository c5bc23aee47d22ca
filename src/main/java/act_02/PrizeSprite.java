/*
 * Collectible prize that first appears with a small bob. It then either homes in on the player and
 * applies its reward on contact, or flies to a fixed point near the top of the screen and
 * disappears. spawn fills the state array and sets phase 1, update advances the prize each frame
 * by reward type and phase, and endAction, reached through event 29, decides whether the prize
 * enters its final flight or simply vanishes.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class PrizeSprite extends GameSprite
{
	/**
	 * Slots: 0 is the reward type, 1 the phase, 2 the item type, 3 the bob step, and 4 the heading
	 * index into the 40-direction cosTable.
	 */
	short[] state;
	/**
	 * Item definitions; the last value of a row is the effect spawned when the prize ends.
	 */
	static final short[][] spriteDefs = {
            {0,50, 1,10,11,12, 2},
            {6, 1, 11, 11, 1},
            {5,10,15, 0,0},
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[0]
    		
    };
	/**
	 * Shared by all prizes and set to the player whenever a reward-type-1 prize spawns. Item 2
	 * plays its pickup effect at this actor's position.
	 */
	private static Actor effect;
	static short[] scratch = new short[3];
    
    public PrizeSprite()
	{
		state = new short[5];
        active = false;
	}

    final void spawn(int xPos, int yPos, int itemType, int rewardType)
    {
        // Previous positions start equal to the current ones. The item type doubles as the
        // animation action, and every prize uses picture 11.
        posX = xPos;
        this.prevX = xPos;
        posY = yPos;
        this.prevY = yPos;
        actionState = state[2] = (byte)itemType;
        picIndex = 11;
        state[0] = (byte)rewardType;
        setState(1);
        switch(rewardType)
        {
        default:
        	break;
            case 1:
            	state[3] = 0;
            	velY = 0;
            	effect = game.player;
                break;
            case 2:
            	// Reward type 2 takes its size from the drawPoints pair for its action, as
            	// getBorder does.
            	frameW = ResourceLoader.drawPoints[picIndex][actionState << 1]; 
				frameH = ResourceLoader.drawPoints[picIndex][(actionState << 1) + 1]; 
				velX =  3; 
				velY =  5;
				break;
        }
        active = true;
    }
    
    public final void update()
    { 	
    	super.tick();
		short rewardType = state[0];     
   		int direction = 0;
   		int iStep = 0;
   		try
   		{
   		switch(rewardType)
        {
        default: 
        	break;     
          	case 1:
	            iStep  = 1; 
	            byte bShiftTable[] = {-1, -2,-3,-2,-1,1,2,3,2,1,-1,-2,-3,-2,-1,  -2,-3,-2,-1 } ; // vertical bob offsets
                // Phase 1 adds one table entry to posY per update. The 19 entries sum to -17, so
                // after 19 updates the prize sits 17 pixels higher, the step is back at 0, and
                // phase 2 begins.
                if(state[1] == 1 )
                {     
                    iStep  = 2;
                    if(state[3] < bShiftTable.length - 1)
                    {
                        iStep  = 3;
                    	state[3] ++;
                	}
                    else
                    {
                        iStep  =  4;
                    	state[3]  = 0;
                    	setState(2);
                	}
                    iStep  = 5;
                    posY += bShiftTable[state[3]];
                }
                else if(state[1] == 2)
                {
                    // Phase 2 lasts a single update before homing starts.
                    iStep  = 6;
                	setState(3);
                }
                else if(state[1] == 3)
                {
                	// home in on the player
                    iStep  = 7;
                    // cosTable holds 40 directions. Adding 10 to the index gives the quarter-turn
                    // partner, which is used for the y component. Multiplying by 10 and shifting
                    // right by 6 scales the result to a speed of about 10.
                    velX = 10 * ResourceLoader.cosTable[state[4]] >>6;
                    velY = 10 * ResourceLoader.cosTable[(10 + state[4] ) % 40] >>6;
                    posX += velX;
                    posY += velY;
                	switch(actionState)
    		        {
    		        default: 
    		        	break;    
    			        case 0:
    			        case 1:
    			        case 2:
                            iStep  = 8;
                            // The heading toward a point 20 pixels above the player is recomputed
                            // after moving, so each step uses the heading found on the previous
                            // update.
                            state[4] = (short)Painter.directionOf(game.player.posX - posX, (game.player.posY - 20) - posY);
                            // On contact, types 0 and 1 spawn a projectile at the player and call
                            // changeProperty(0, 10) or changeProperty(1, 1). Type 2 calls
                            // changeProperty(20, 1), then changeProperty(5, value of property 19),
                            // and compares that result with scoreThresholds indexed by property 7,
                            // which can pause EquipUpgrade. The prize then goes inactive. Other
                            // action states move but are never collected.
                            if(GameSprite.rectsOverlap(getBorder(),game.player.getBorder(true)))
                    		{
    			        		switch(actionState)
    			        		{
    			        		default: 
    			        			break;   
                                
                                case 0:
                                    iStep  = 9;
    	                        	Projectile.spawnProjectile(game.player.posX, game.player.posY , 1, 15,0,0,0,0); 
                                	game.player.changeProperty(0 , 10); 
                                	break;
                                case 1:
                                    iStep  = 10;
    	                        	Projectile.spawnProjectile(game.player.posX, game.player.posY , 1, 15,0,0,0,0); 
                                	game.player.changeProperty(1 , 1); 
                                	break;
                                case 2:
                                    iStep  = 11;
    	                        	Projectile.spawnProjectile(effect.posX, effect.posY , 1, 11,9,0,0,0); 
                                    iStep  = 110;
                                	game.player.changeProperty(20 , 1); 
                                    iStep  = 111;
                                    if(game.player.changeProperty(5, game.player.props[19].value) >= (Player2.scoreThresholds[game.player.props[7].value]))
                                    {
                                        iStep  = 12;
                                        if(game.player.props[7].value < 6)
                                        {
                                            iStep  = 13;
                                            	EquipUpgrade.paused = true;  
                                        }
                                    }
                                	break;
                                }
                        		active = false;                  			
                    		} 
    			        }    		                
                	break;            
                    
          	}                   
        break;
        case 2:             
            iStep  =  14;
            // Reward type 2 moves only in phase 3, which endAction sets for item type 1; before
            // that it stays still.
            if(state[1] == 3)
            {
            	// fly to a fixed point at the top of the screen
                iStep  = 15;
				// Targets camera offset (185, 4) at a speed of about 12. The prize is removed once
				// its 15 by 15 box overlaps the 10 by 14 box at camera offset (190, 2).
				final int targetX =  game.cameraX + 185 ;
				final int targetY =  game.cameraY +4;
                direction = Painter.directionOf(targetX  - posX,targetY  - posY);
                velX = 12 * ResourceLoader.cosTable[direction] >>6;
                velY = 12 * ResourceLoader.cosTable[(10 + direction ) % 40] >>6;
				posX += velX;
				posY += velY;
                if(GameSprite.rectsOverlap(new int[]{ 
					posX,posY,15,15} ,
                    new int[]{game.cameraX + 190 ,game.cameraY + 2  ,10,14}
                   ))
                {
                    active = false; 
                } 
            }    
        break;
        }    
    		
    	}
    	catch(Exception ex)
    	{
    	      System.out.println((new StringBuffer()).append("   updatePrize  er = ").append(ex).append("   , debug = ").append(iStep).toString());
    	}
	}
	
	private void setState(int phase)
	{
	    state[1] = (short)phase;
	}
	
	public final int[] getBorder()
	{
	    return super.getBorder(); 
	}
	
    public final void draw(Graphics g)
    {
    	super.draw(g);
    }
    
     /**
      * Item type 1 enters phase 3, its final flight; every other type is removed at once.
      */
     final void endAction()
    {
        switch(state[2]) {
        case 1:
            setState(3);
            break;
        default:
        	active = false; 
            break;
        }
    }
}
