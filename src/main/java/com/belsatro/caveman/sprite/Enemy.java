/*
 * Animates an enemy through its own enemyState and enemyFrame fields, which getState and getFrame
 * report instead of the inherited state and frame. State 1 loops frames 1-4. setState(2) enlarges
 * the enemy to 207x180 and shifts it 10 pixels right with the top edge fixed, and update then
 * plays frames 1-4 once before reaching state 0 with frame 0. Each frame lasts three update calls.
 */
package com.belsatro.caveman.sprite;

public final class Enemy extends Sprite {
   public int enemyState;
   public int enemyFrame;
   public int tick;
   public int tickLimit;
   private boolean flagged;

   public Enemy(final int x, final int y, final boolean flagged) {
      this.enemyState = 0;
      this.enemyFrame = 0;
      this.tick = 0;
      this.tickLimit = 0;
      this.flagged = false;
      // enemyState was just set to 0, so this block runs on every construction.
      if (this.enemyState == 0) {
         this.x = x;
         this.y = y;
         this.width = 120;
         this.height = 50;
         this.enemyState = 1;
         this.enemyFrame = 1;
         this.tick = 0;
         this.tickLimit = 3;
         // Hit box insets are 5 left, 0 top, 5 right and 5 bottom.
         this.setInsets(0, 5, 5);
         this.flagged = flagged;
      }
   }

   @Override
   public final void setState(final int newState) {
      this.enemyState = newState;
      if (newState == 1) {
         this.enemyFrame = 1;
         this.tick = 0;
         this.tickLimit = 3;
      }
      else if (newState == 2) {
         this.enemyFrame = 1;
         this.tick = 0;
         this.tickLimit = 3;
         // Unlike a centered resize, y is kept and x moves by only 10, so a 120x50 enemy grows
         // mostly down and to the right.
         this.x += 10;
         this.width = 207;
         this.height = 180;
      }
   }

   @Override
   public final int getState() {
      return this.enemyState;
   }

   @Override
   public final int getFrame() {
      return this.enemyFrame;
   }

   @Override
   public final void update() {
      // In state 0 tick still counts and resets, but no frame changes, so the enemy stays at frame
      // 0.
      ++this.tick;
      if (this.tick >= this.tickLimit) {
         this.tick = 0;
         if (this.enemyState == 1) {
            if (this.enemyFrame == 1) {
               this.enemyFrame = 2;
            }
            else if (this.enemyFrame == 2) {
               this.enemyFrame = 3;
            }
            else if (this.enemyFrame == 3) {
               this.enemyFrame = 4;
            }
            else if (this.enemyFrame == 4) {
               this.enemyFrame = 1;
            }
         }
         else if (this.enemyState == 2) {
            if (this.enemyFrame == 1) {
               this.enemyFrame = 2;
            }
            else if (this.enemyFrame == 2) {
               this.enemyFrame = 3;
            }
            else if (this.enemyFrame == 3) {
               this.enemyFrame = 4;
            }
            else if (this.enemyFrame == 4) {
               this.enemyState = 0;
               this.enemyFrame = 0;
            }
         }
      }
   }

   public final boolean isFlagged() {
      return this.flagged;
   }
}
