/*
 * Base class for scene objects. It holds the charge, type, cooldown and trigger fields that the
 * subclasses share, and it supplies defaults for them to override. The constructor starts strength
 * at 0 and timer at 20. load reads the common row layout of position, action, type, size, cooldown
 * and speed. update advances the animation by one tick. getState, getStrength and getKind return 0
 * here, so callers see real values only from subclasses that override them.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;

public class Sprite extends act_02.GameSprite {
    public int strength;
    public int type;
    public short cooldown;
    public boolean triggered;
    public boolean done;
    public int timer;
    /** An overlay in front of the scene, which freezes the enemies while it shows. */
    public static Object overlay;

    public Sprite() {
         this.strength = 0;
         this.done = false;
         this.timer = 20;
       }

    public void load(int spriteIndex) {
        short[] def = act_02.ResourceLoader.objectTable[spriteIndex];
        this.posX = def[0];
        this.posY = def[1];
        this.picIndex = 14;
        this.actionState =(byte) def[2];
        this.type = (byte) def[3];
        this.frameW = def[4];
        this.frameH = def[5];
        this.cooldown = def[6];
        this.velY = def[7];
        this.triggered = false;
        this.active = true;
    }

    public void update() {
        // Subclasses call this first, so tickCount is already advanced when they check it.
        this.tick();
    }

     @Override
    public void draw(Graphics g) {
       super.draw(g);
    }

     public final boolean isFinished(){
        // Looks up the animation of the current action for this picture. It is true once tickCount
        // passes the last index: a 6-frame animation counts as finished at tick 6.
        if(super.tickCount>act_02.ResourceLoader.layerAnimation[picIndex][actionState].length-1)
           return true;
        return false;
    
    }

     @Override
    public int[] getBorder() {
      return super.getBorder();
    }

     /**
      * Base objects always report inactive, whatever triggered holds.
      */
     public boolean isActive() {
      return false;
    }

    public void setActive(boolean triggered) {
      this.triggered = triggered;
    }

    public int getType() {
         return this.type;
    }

    public int getState() {
      return 0;
    }

    public int getStrength() {
      return 0;
    }

    public void setStrength(int strength) {
    }

    public boolean isDone() {
         return this.done;
    }

    public void markDone(boolean ignored) {
         this.done = true;
    }

      public void setSpeed(int speed) {
      }

      public void setTimer(int ticks) {
      }

      public void setFlag(boolean flag) {
      }

      public int getKind() {
         return 0;
      }

      public int[] getHitBox() {
      return super.getBorder();
    }
 
}
