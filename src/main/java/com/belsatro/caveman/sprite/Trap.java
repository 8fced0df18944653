/*
 * Models a trap at x,y with its own hit box and a small state machine. activate moves it from
 * ready state 1 to state 2, and each tick call advances it through states 2 and 3 to 0, returning
 * the current state. Once at 0, activate has no effect, since only state 1 counts as ready. moveX
 * and moveY shift the trap and its hit box together.
 */
package com.belsatro.caveman.sprite;

public final class Trap {
   private int frameCounter;
   private int id;
   private int x;
   private int y;
   private int width;
   private int extent;
   private int value;
   private int phase;
   private int baseHeight;
   private int travel;
   private int weight;
   private int startOffset;
   private int state;
   private int hitWidth;
   private int hitHeight;
   private int offsetX;
   private int offsetY;

   public Trap(final int id, final int x, final int y, final int width, final int extent, final int value, final int weight, final int state, final int offsetX) {
      this.id = 0;
      this.x = 0;
      this.y = 0;
      this.width = 0;
      this.extent = 0;
      this.value = 0;
      this.phase = 0;
      this.baseHeight = 0;
      this.travel = 0;
      this.weight = 0;
      this.startOffset = 0;
      this.state = 0;
      this.hitWidth = 0;
      this.hitHeight = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.frameCounter = 0;
      this.id = id;
      this.x = x;
      this.y = y;
      this.width = width;
      this.extent = extent;
      this.value = value;
      this.phase = 0;
      this.baseHeight = 57;
      this.travel = 140;
      this.weight = weight;
      this.startOffset = -(this.travel - 4);
      this.state = state;
      this.hitWidth = 50;
      this.hitHeight = 60;
      // A trap created in a non-zero state puts its 50x60 hit box offsetX to the right of x and 58
      // above y + 25, so it spans y - 33 to y + 27; a trap created in state 0 spans y + 25 to y +
      // 85.
      if (this.state != 0) {
         this.offsetX = offsetX;
         this.offsetY = -(this.hitHeight - 2);
      }
      else {
         this.offsetX = 0;
         this.offsetY = 0;
      }
   }

   public final int getX() {
      return this.x;
   }

   public final void moveX(final int dx) {
      this.x += dx;
   }

   public final int getRight() {
      return this.x + this.width;
   }

   public final void moveY(final int dy) {
      this.y += dy;
   }

   public final int getY() {
      return this.y;
   }

   public final int getUpperY() {
      // Fixed offsets from y, independent of the hit box offsets.
      return this.y + 20;
   }

   public final int getLowerY() {
      return this.y + 55;
   }

   public final int getCenterY() {
      return this.y + 25;
   }

   public final int getValue() {
      return this.value;
   }

   // states 2 and 3 each last 10 ticks, then the trap goes idle (0)
   public final int tick() {
      if (this.state == 2 || this.state == 3) {
         // A trap activated and ticked every frame is back at 0 after 20 calls; other states are
         // returned unchanged.
         ++this.frameCounter;
         if (this.frameCounter >= 10) {
            this.frameCounter = 0;
            if (this.state == 2) {
               this.state = 3;
            }
            else {
               this.state = 0;
            }
         }
      }
      return this.state;
   }

   public final void activate() {
      if (this.isReady()) {
         // Restarts the counter so state 2 gets its full ten ticks.
         this.frameCounter = 0;
         this.state = 2;
      }
   }

   public final boolean isReady() {
      // True only for state 1.
      return this.state > 0 && this.state <= 1;
   }

   public final int getHitLeft() {
      return this.x + this.offsetX;
   }

   public final int getHitRight() {
      return this.getHitLeft() + this.hitWidth;
   }

   public final int getHitTop() {
      return this.y + 25 + this.offsetY;
   }

   public final int getHitBottom() {
      return this.getHitTop() + this.hitHeight;
   }

   public final int getId() {
      return this.id;
   }
}
