/*
 * Animates a walker of caller-given size: any non-zero state loops frames 1-4, stepping every
 * third update, and setState(0) stops it at frame 0.
 */
package com.belsatro.caveman.sprite;

public final class Walker extends Sprite {
   private int tickCount;

   public Walker(final int x, final int y, final int width, final int height) {
      this.tickCount = 0;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.state = 1;
      this.frame = 1;
      this.tickCount = 0;
   }

   @Override
   public final void setState(final int state) {
      if (state == 0) {
         this.frame = 0;
      }
      else if (state == 1) {
         // Other non-zero states keep the current frame, and update keeps looping it.
         this.frame = 1;
      }
      this.state = state;
   }

   @Override
   public final void update() {
      if (this.state != 0) {
         ++this.tickCount;
         if (this.tickCount >= 3) {
            this.tickCount = 0;
            if (this.frame == 1) {
               this.frame = 2;
            }
            else if (this.frame == 2) {
               this.frame = 3;
            }
            else if (this.frame == 3) {
               this.frame = 4;
            }
            else {
               // Any frame outside 1-3 restarts at 1, including 4 or a frame left at 0 when a
               // non-zero state follows setState(0).
               this.frame = 1;
            }
         }
      }
   }
}
