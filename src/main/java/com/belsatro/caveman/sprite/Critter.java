/*
 * Animates a small 37x40 critter. setState(1) starts a frame 1-3 loop, setState(2) starts a
 * one-shot of frames 4-6 that ends in state 0 with frame 0, and setState(0) hides it at frame 0.
 * update advances one frame every five calls and does nothing in state 0.
 */
package com.belsatro.caveman.sprite;

public final class Critter extends Sprite {
   private int kind;
   private int tickCount;
   private int tickLimit;

   public Critter(final int x, final int y) {
      this.kind = 0;
      this.tickCount = 0;
      this.tickLimit = 0;
      this.x = x;
      this.y = y;
      // kind is 1 for every critter; getKind only reports it.
      this.kind = 1;
      this.width = 37;
      this.height = 40;
      this.tickCount = 0;
      this.tickLimit = 5;
      this.setState(1);
   }

   @Override
   public final void setState(final int state) {
      if (state == 1) {
         this.frame = 1;
      }
      else if (state == 2) {
         this.frame = 4;
      }
      else if (state == 0) {
         this.frame = 0;
      }
      // Any other state value is stored but keeps the current frame, and update then never changes
      // that frame.
      this.state = state;
   }

   @Override
   public final void update() {
      if (this.state != 0) {
         ++this.tickCount;
         if (this.tickCount >= this.tickLimit) {
            this.tickCount = 0;
            if (this.state == 1) {
               if (this.frame == 1) {
                  this.frame = 2;
               }
               else if (this.frame == 2) {
                  this.frame = 3;
               }
               else if (this.frame == 3) {
                  this.frame = 1;
               }
            }
            else if (this.state == 2) {
               if (this.frame == 4) {
                  this.frame = 5;
               }
               else if (this.frame == 5) {
                  this.frame = 6;
               }
               else if (this.frame == 6) {
                  // Frame 6 is shown for a full five calls before the critter switches off.
                  this.state = 0;
                  this.frame = 0;
               }
            }
         }
      }
   }

   public final int getKind() {
      return this.kind;
   }
}
