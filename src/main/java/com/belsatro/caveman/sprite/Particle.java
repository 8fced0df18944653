/*
 * Fades a point particle: life starts at 225, and isDone is true only when life is exactly 0,
 * which stops further updates.
 */
package com.belsatro.caveman.sprite;

public final class Particle {
   public int x;
   public int y;
   private int age;
   private int life;

   public Particle(final int x, final int y) {
      this.age = 0;
      this.life = 0;
      this.x = x;
      this.y = y;
      this.age = 0;
      this.life = 225;
   }

   public final void update() {
      if (!this.isDone()) {
         ++this.age;
         if (this.age >= 20) {
            this.life = 0;
         }
         else {
            // age / 10 is 0 for ages 1-9, so nothing changes then; for ages 10-19 each update
            // takes 40 life and moves x 5 right, leaving life at -175 at age 19 before age 20 sets
            // it to 0.
            this.life -= this.age / 10 * 40;
            this.x += this.age / 10 * 5;
         }
      }
   }

   public final boolean isDone() {
      return this.life == 0;
   }

   public final int getLife() {
      return this.life;
   }
}
