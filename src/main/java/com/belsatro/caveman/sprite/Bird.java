/*
 * Runs an ambient bird that waits and then flaps once at a random spot near the top. update counts
 * idle ticks; once more than 100 have passed, each call has an even chance to start a flight. A
 * flight shows wing frames 1, 0 and 2 for three updates each, then returns to idle with the
 * counter cleared.
 */
package com.belsatro.caveman.sprite;

import java.util.Random;

public final class Bird extends Sprite {
   private int wingFrame;
   private int idleThreshold;
   private int idleTicks;
   private int animTick;
   private boolean flying;
   private Random rng;

   public Bird() {
      this.wingFrame = 0;
      this.idleThreshold = 100;
      this.idleTicks = 0;
      this.animTick = 0;
      this.flying = false;
      this.rng = null;
      this.x = 0;
      this.y = 0;
      this.width = 55;
      this.height = 55;
      this.flying = false;
      this.rng = new Random();
   }

   @Override
   public final int getFrame() {
      return this.wingFrame;
   }

   @Override
   public final void update() {
      if (!this.flying) {
         ++this.idleTicks;
         if (this.idleTicks > this.idleThreshold && this.rng.nextInt(2) == 0) {
            this.animTick = 0;
            this.flying = true;
            this.wingFrame = 1;
            // x falls in 100..399 and y in 10..24.
            this.x = this.rng.nextInt(300) + 100;
            this.y = this.rng.nextInt(15) + 10;
         }
      }
      else {
         ++this.animTick;
         if (this.animTick >= 3) {
            this.animTick = 0;
            if (this.wingFrame == 1) {
               this.wingFrame = 0;
            }
            else if (this.wingFrame == 0) {
               this.wingFrame = 2;
            }
            else {
               // Frame 0 is also reported while idle, so getFrame alone does not tell flying from
               // idle.
               this.flying = false;
               this.wingFrame = 0;
               this.idleTicks = 0;
            }
         }
      }
   }
}
