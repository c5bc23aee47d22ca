/*
 * Base for the game's drawable objects. It holds world position, velocity and animation state,
 * turns that state into a screen image and a hitbox using per-picture tables in ResourceLoader,
 * and tests landing on sloped platforms. Animation advances when tick raises tickCount and
 * updateFrame wraps it and picks the frame; draw calls updateFrame before painting, and setFrame
 * restarts an action at its first frame. getBorder supplies the rectangle that the static overlap
 * tests compare, and a null border counts as no overlap.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameSprite
{
    public abstract void update();
	
	/**
	 * Builds the hitbox as {x, y, w, h}. The frameOffsets pair at indexes 2*actionState and
	 * 2*actionState+1 is added to the position, and drawPoints at the same indexes gives the size;
	 * action 3 reads indexes 6 and 7. A failed lookup prints a message and returns null.
	 */
	public int[] getBorder()
	{   
	    try{
	    	return new int[]{ 
			    posX +  ResourceLoader.frameOffsets[picIndex][actionState << 1] ,
			    posY +  ResourceLoader.frameOffsets[picIndex][ (actionState << 1)+1]  ,
			    ResourceLoader.drawPoints[picIndex][actionState << 1] ,
			    ResourceLoader.drawPoints[picIndex][(actionState << 1)+1] }; 
	    }
	    catch(Exception e)
	    {
	    	System.out.println("getBorder : " + e + "   pic "+ picIndex+ " actionState" + actionState + "  IO.OBJ_FRAME_SIZE"+ ResourceLoader.drawPoints[picIndex].length); 
	    }
		return null;
	}    
    
	public  int posX;       // x position
	public  int posY;       // y position
	public  int prevX;
	public  int prevY;
	public  int velX ,velY;
	public  int drawX = 0,drawY =0;
	public  int anchorX;
	public  int anchorY;
	public  int mode;
	public  short tickCount  ;
	public  int  picIndex;    // image id
	public  short[]  frames  ;
	public  short frameIndex ;     // frame id
	public  short actionState;     // action id
	public  short frameW   ; // object width
	public  short frameH   ; // object height
	public  byte drawMode  = 0; // 0: normal, 1: mirrored, 2: flipped vertically
	
	public   boolean onGround = false;
    /**
     * Row of itemTable the sprite last landed on, and the surface height found there. findPlatform
     * writes both.
     */
    public   byte platformIndex; 
	public   int platformY;
    public   boolean active ;	 
    public   boolean  visible = true ;      
    /**
     * Edges that only touch do not count. A box at x 0 with width 10 does not overlap one that
     * starts at x 10, because 0 + 10 > 10 is false. A null rectangle never overlaps anything.
     */
    static   boolean overlaps(int x, int y, int w, int h, int[] r)
	{
        if(r == null)
            return false;
	    if(x < r[0] + r[2] && x + w > r[0] && y < r[1] + r[3] && y + h > r[1])
	        return true;
	    else
	        return false;
	}
	
	public  static boolean rectsOverlap(int r1[], int r2[])
	{
        if(r1 == null || r2 == null)
            return false;
        else if(r1[0] < r2[0] + r2[2] && r1[0] + r1[2] > r2[0] && r1[1] < r2[1] + r2[3] && r1[1] + r1[3] > r2[1])
	        return true;
	    else
	        return false;
	}
	
    /**
     * The second rectangle always has size 240 by 320 at (x2, y2); w2 and h2 are not read.
     */
    static boolean isInView(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
	    return rectsOverlap(new int[]{x1,y1,w1,h1},new int[]{x2,y2,240,320});
	}

    /**
     * Quadrant from the two signs: 0 when both are non-negative, 1 for dx non-negative and dy
     * negative, 2 for dx negative and dy non-negative, 3 when both are negative. draw passes it
     * the signed image and region ids of a part.
     */
    static byte quadrantOf(int dx, int dy)
	{
	    return (byte)(dx >= 0 ? dy >= 0 ? 0 : 1 : dy >= 0 ? 2 : 3);
	}
    
	/**
	 * A null result makes draw use unclipped drawing; a subclass can return a clip rectangle
	 * instead.
	 */
	public short[] getClipRect()
	{
        return null;
    }
    
    /**
     * Restarts an action. The tick count goes to 0 and the frame becomes the first one of that
     * action's animation in layerAnimation.
     */
    public final void setFrame(int newFrame)
    {
    	tickCount = 0;
        frameIndex = ResourceLoader.layerAnimation[picIndex][newFrame][tickCount];
        actionState = (byte)newFrame; 
    }
    
    public  void tick()
    {
        tickCount++;     
    }
    
    void beforeDraw()
    {
    
    }

   	/**
   	 * Loops the animation. Once tickCount passes the last index it goes back to 0, so an action
   	 * with 4 frames shows frame indexes 0, 1, 2, 3, 0 as ticks advance.
   	 */
   	public final void updateFrame()
   	{
   		if(tickCount > ResourceLoader.layerAnimation[picIndex][actionState].length - 1)
   		{
   		          tickCount = 0;
   		}
   		frameIndex = ResourceLoader.layerAnimation[picIndex][actionState][tickCount];
   		
   	}
	
    private int imageIndex;

    public  void draw(Graphics g)
    {
    	// step records how far drawing got, and it appears in the error line if anything throws.
    	int step = 0;
		try
		{
			step  =1 ;
			this.updateFrame();
			int xOffset = 2;
			int yOffset = 3;
			short[] parts = null;
			step = 4;
            // Pictures 15 and 16 take their parts from demoScripts, pictures 9, 13 and 17 to 20
            // from drawLayerD, and all other pictures from framePieces.
            if(picIndex >= 15 && picIndex < 17)
            {
            	parts = ResourceLoader.demoScripts[picIndex][frameIndex];
            }
            else if((picIndex >= 17 && picIndex <= 20) || picIndex == 13 || picIndex == 9)
            {
            	parts = ResourceLoader.drawLayerD[picIndex][frameIndex];
            }
            else
            {
            	step = 5;
            	parts = ResourceLoader.framePieces[picIndex][frameIndex];
            }
            step = 6;
            // each part is four values: image id, region id, x, y
            for(int part = 0; part < parts.length / 4; part++)
            {
            	int base = part << 2;
            	step  = 7;            	
                // Region ids are stored 1-based and may be negative, so the absolute value minus
                // one indexes clipRects; the signs are kept for quadrantOf.
                short region[] = ResourceLoader.clipRects[picIndex][Math.abs(parts[base + 1 ]) - 1];                    
            	byte  quadrant = quadrantOf(parts[base],parts[base + 1]);
            	int imageId = Math.abs(parts[base]);
            	step = 8;                	
            	imageIndex =parts[base];
            	step = 9;
            	Image image = game.images[imageId];
            	switch(drawMode)
            	{
            	default:
            		break;
            	case 0:
            		// Subtracting the camera gives screen coordinates. beforeDraw runs after drawX
            		// and drawY are set, so a subclass can adjust them.
            		drawX = posX + parts[base + xOffset] - game.cameraX;
           			drawY = posY + parts[base + yOffset] - game.cameraY;
           			beforeDraw();
            		if(getClipRect() == null)
            		{            				
            			Painter.drawFrame(g,region,drawX,drawY, quadrant,image);
            			break;
            		}
            		else 
            		{   
            			Painter.drawClipped(g , region , drawX , drawY , quadrant,  image , getClipRect() );     
            			break;
                    }
                case 1:          
           		    // Mirrored parts subtract both the x offset and region[2] from posX. With posX
           		    // 100, offset 5, region[2] 20 and cameraX 0, drawX is 75.
           		    drawX = posX - parts[base + xOffset] - region[xOffset] - game.cameraX;
            		drawY = posY + parts[base + yOffset] - game.cameraY;
           			beforeDraw();
            		Painter.drawMirrored(g,region,drawX,drawY,quadrant,image);
                    break;
                case 2:
                    drawX = posX + parts[base + xOffset] - game.cameraX;
            		// The same idea applied to the vertical axis, using region[3]. Any drawMode
            		// other than 0, 1 or 2 draws nothing.
            		drawY = posY - parts[base + yOffset] - region[yOffset] - game.cameraY;
           			beforeDraw();
            		Painter.drawRotated(g,region,drawX,drawY,quadrant,image);
                    break;                           
                }
            }	
		}
		catch(Exception exception)
		{
		      System.out.println((new StringBuffer()).append("draw err0r ").append(exception).append("pic = ").append(picIndex).append(",frameIndex ").append(frameIndex).append(".testImageIndex ").append(imageIndex).append("action ").append(actionState).append(",debug ").append(step).toString());
		}
		step = 10;
    }

	/**
	 * Scans itemTable rows of {left, top, width, height, slope, curve} and stops at the first row
	 * whose box contains (prevX, prevY). It returns 0 and sets onGround and platformIndex when the
	 * point is close enough to that row's surface, and returns -1 otherwise. platformY is reset to
	 * 0 first and then keeps the last surface height computed.
	 */
	final int findPlatform()
	{
		if(ResourceLoader.itemTable == null)
		    return -1;
		int reached  = 0;
		int width = 0; 
		int left  = 0;
        int top = 0;
        int height = 0;
        int curve = 0;
        int slope = 0;
		int landedOn = -1;
		int index = 0; 
		int surfaceOffset = 0;
		platformY = surfaceOffset;
        while(index < ResourceLoader.itemTable.length) 
    	{
    		{
				    left = ResourceLoader.itemTable[index][0];			
				    top = ResourceLoader.itemTable[index][1];	
				    width = ResourceLoader.itemTable[index][2];				
				    height = ResourceLoader.itemTable[index][3];	
				    slope = ResourceLoader.itemTable[index][4];
				    curve = ResourceLoader.itemTable[index][5];
                    
				if(prevX < left || prevX > left + width || prevY < top || prevY > top + height)
                {
					// Falling or resting off either side of the platform the sprite stands on
					// snaps prevY to that box's top or bottom edge, chosen by which side it left
					// and the slope flag.
					if(velY >= 0 && onGround && platformIndex == index)
					{
						if(prevX > left + width)
						{
						     if(slope != 1)
							     prevY = top;
							 else
							     prevY = top + height;
                        } 
						else if(prevX < left)
						{
                             if(slope == 1)
                       			 prevY = top;
						     else
							     prevY = top + height;
						}
					}	
                }
				else 
				{ 
					// offset of the surface at prevX
					if(width == height)
					    surfaceOffset = prevX - left;
					else
					    surfaceOffset = ResourceLoader.pixelTable[curve][prevX - left <= 0 ? 0 : prevX - left];
					
					// With slope 0 the surface starts at the box bottom on the left and climbs as
					// x grows. With left 100, top 200, a 40-pixel square and prevX 110, the offset
					// is 10 and platformY is 230.
					if(slope == 0) 
						platformY = top + height - surfaceOffset;
					else 
						platformY = top + surfaceOffset;
					// The tolerance above the surface is 5 pixels when falling or still, and 13
					// when moving sideways without falling. In the example, a falling sprite at
					// prevY 226 lands because 226 >= 225.
					if(velY > 0)
					{
						if(prevY >= platformY - 5)
						{
							reached = 1;
						}
                    }
					else if(velX != 0)
					{
						if(prevY >= platformY - 13)
						{
							reached = 1; 
						}
                    }
					else 
					{ 
						if(prevY >= platformY - 5)
						{
							reached = 1; 
						}
                    }
					if(reached != 0)
					{
					    landedOn = index;
						platformIndex = (byte)index;
						onGround = true; 
					}
					// Only the first box that contains the point is tested, whether or not the
					// surface was reached.
					break;
				}
			}
			index++;
        }
		if(landedOn == -1)
		    return -1;
		else
        return 0;
	}
	
	/**
	 * Shared by every sprite; draw reads its images and camera position.
	 */
	public static Game game ;  
    public static Player2 player;

    public static ResourceLoader stage;
	
}
