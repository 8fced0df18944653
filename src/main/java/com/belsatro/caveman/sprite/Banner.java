/*
 * Drives a 569x200 banner that slides in from just past the left edge. start places it at x = -569
 * and activates it, then each advance call moves it 11 pixels right until its left edge reaches
 * Screen.width, which is set through Screen.setSize.
 */
package com.belsatro.caveman.sprite;

public final class Banner extends Sprite {
   private int calls;
   private boolean active;
   private int tickLimit;
   private int tick;
   private Screen screen;

   public Banner(final Screen screen) {
      this.calls = 0;
      this.active = false;
      this.tickLimit = 4;
      this.tick = 1;
      this.screen = null;
      this.x = -569;
      this.y = 30;
      this.width = 569;
      this.height = 200;
      this.calls = 0;
      this.active = false;
      this.tickLimit = 4;
      this.tick = 1;
      this.screen = screen;
   }

   @Override
   public final int getFrame() {
      // Counts every frame query; the returned frame is the tick value that start resets to 1.
      ++this.calls;
      return this.tick;
   }

   public final void start() {
      this.active = true;
      this.x = -569;
      this.tick = 1;
   }

   public final boolean isActive() {
      return this.active;
   }

   // slides right until it leaves the screen
   public final void advance() {
      if (this.active) {
         this.moveX(11);
         // With Screen.width 800 this takes 125 calls, since -569 + 11 x 125 = 806 is the first
         // position at or past 800.
         if (this.x >= Screen.width) {
            this.active = false;
         }
      }
   }
}
