/*
 * Tracks the sword swing as a frame counter and thrown darts as two lists of Walker objects.
 * launch and launchAt start attacks, begin steps the swing, and step and advance move small darts
 * and power darts. Nothing here removes a dart or tests a hit; getSmallShots and getBigShots hand
 * out the lists themselves.
 */
package com.belsatro.caveman.sprite;

import java.util.LinkedList;

/**
 * The hero's weapons. Dart mode 0 swings the sword, dart mode 1 throws small darts while
 * dartCount lasts. Power darts go out in either mode and fly through what they hit.
 */
public final class WaveManager {
   /** Darts left in dart mode 1. */
   public int dartCount;
   private int dartMode;
   private final LinkedList<Walker> smallShots = new LinkedList<Walker>();
   private final LinkedList<Walker> bigShots = new LinkedList<Walker>();
   private int weaponType;
   private int weaponFrame;
   private int weaponTick;
   private int weaponX;
   private int weaponY;

   /**
    * Dart mode 1 with a count adds that many darts; dart mode 0 goes back to the sword.
    */
   public final void queueWave(final int dartMode, final int count) {
      this.dartMode = dartMode;
      // Counts add up across calls, and dart mode 0 keeps any darts left: mode 1 with 5, called
      // twice, leaves dartCount at 10.
      this.dartCount += count;
   }

   /**
    * Swings the sword in front of the hero: two 90x90 frames of 3 ticks each, live all along.
    */
   public final boolean launch(final int x, final int y) {
      this.weaponType = 1;
      this.weaponFrame = 1;
      this.weaponTick = 0;
      // The 90x90 box starts 30 px behind x, so it spans x - 30 to x + 60.
      this.weaponX = x - 30;
      this.weaponY = y;
      return true;
   }

   /**
    * A power dart (60 px) or a small dart (21 px) that uses one of the darts left.
    */
   public final boolean launchAt(final int x, final int y, final boolean big) {
      if (big) {
         this.bigShots.add(new Walker(x, y, 60, 60));
      }
      else {
         this.smallShots.add(new Walker(x, y, 21, 21));
         --this.dartCount;
      }
      return true;
   }

   public final boolean fireAt(final int x, final int y) {
      return this.launchAt(x, y, true);
   }

   /**
    * Steps the sword swing; it ends after its second frame.
    */
   public final void begin() {
      // The tick counts only while a frame is set, so a swing lasts six calls: three on frame 1,
      // three on frame 2, and then type and frame fall to 0.
      if (this.weaponFrame != 0 && ++this.weaponTick >= 3) {
         this.weaponTick = 0;
         if (this.weaponFrame == 1) {
            this.weaponFrame = 2;
         }
         else {
            this.weaponFrame = 0;
            this.weaponType = 0;
         }
      }
   }

   public final void step() {
      fly(this.smallShots, 15);
   }

   public final void advance() {
      fly(this.bigShots, 12);
   }

   /**
    * Each dart moves by speed px along x and then updates itself: small darts 15 px and power
    * darts 12 px per call.
    */
   private static void fly(final LinkedList<Walker> darts, final int speed) {
      for (Walker dart : darts) {
         dart.moveX(speed);
         dart.update();
      }
   }

   /**
    * 1 while the sword's hit box is live.
    */
   public final int getPhase() {
      // This reads the frame and not the type, so both swing frames count as live.
      return this.weaponFrame != 0 ? 1 : 0;
   }

   public final int getLeft() {
      return this.weaponX;
   }

   public final int getTop() {
      return this.weaponY;
   }

   public final int getRight() {
      return this.weaponX + 90;
   }

   public final int getBottom() {
      return this.weaponY + 90;
   }

   public final int getDartMode() {
      return this.dartMode;
   }

   public final LinkedList<Walker> getSmallShots() {
      return this.smallShots;
   }

   public final LinkedList<Walker> getBigShots() {
      return this.bigShots;
   }

   public final int getWeaponType() {
      return this.weaponType;
   }

   public final int getWeaponFrame() {
      return this.weaponFrame;
   }

   public final int getWeaponX() {
      return this.weaponX;
   }

   public final int getWeaponY() {
      return this.weaponY;
   }
}
