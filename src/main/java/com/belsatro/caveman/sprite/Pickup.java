/*
 * Holds one reusable pickup that spawn repositions and gives a kind; kind 8 gets a 100x65 box, any
 * other kind gets 30x30, and health restarts at 200. The constructor spawns kind 0 at the origin.
 */
package com.belsatro.caveman.sprite;

public final class Pickup extends Sprite {
   public int kind;
   public int health;
   private int count;

   public Pickup() {
      this.kind = 0;
      this.health = 0;
      this.count = 0;
      this.spawn(0, 0, 0);
   }

   public final void spawn(final int kind, final int x, final int y) {
      this.kind = kind;
      this.health = 200;
      this.x = x;
      this.y = y;
      if (this.kind == 8) {
         this.width = 100;
         this.height = 65;
      }
      else {
         this.width = 30;
         this.height = 30;
      }
      // Only non-zero kinds count, so the constructor's kind-0 spawn leaves the count at 0.
      if (kind != 0) {
         ++this.count;
      }
   }

   public final void clear() {
      // Clears the kind only; position, size and the spawn count are kept.
      this.kind = 0;
      this.health = 200;
   }

   public final int getSpawnCount() {
      return this.count;
   }
}
