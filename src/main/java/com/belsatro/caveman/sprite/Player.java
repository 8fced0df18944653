/*
 * Drives the player sprite through motion states and an optional swing overlay. reset has to run
 * first, since the constructor leaves state 0 and a zero-size box. Callers then change motion
 * through setState and call animate once per tick, which advances the swing, times the current
 * frame and, at the end of a jump frame run, calls setState(3) itself. startRide and endRide
 * toggle riding, which selects alternate frames and the larger sizes chosen in applySpriteSize.
 */
package com.belsatro.caveman.sprite;

import java.util.ArrayList;

/**
 * The state is the motion state (1-6), and riding switches to larger sizes. animState is a
 * separate swing overlay: 9-12 or 13-15, and 0 when none is running.
 */
public final class Player extends Sprite {
   /**
    * Motion timer: animate steps the motion frame when tick reaches tickLimit, and setState resets
    * tick.
    */
   private int tick;
   private int hitCount;
   private ArrayList history;
   /**
    * Swing timer, separate from tick: animTick counts up to frameDuration for each swing frame.
    */
   private int animTick;
   private int animState;
   private int frameDuration;
   private int tickLimit;
   /**
    * Incremented on every setState(2) and cleared by setState(1) and reset, so it counts jumps
    * since the last state 1.
    */
   private int jumpCount;
   private boolean riding;

   public Player() {
      this.tick = 0;
      this.hitCount = 0;
      this.history = null;
      this.animTick = 0;
      this.animState = 0;
      this.frameDuration = 0;
      this.tickLimit = 0;
      this.jumpCount = 0;
      this.riding = false;
      this.history = new ArrayList();
   }

   /**
    * Sets the size for the current state, anchored at the top-left. Riding gives 107x97 for
    * states 1-3 and 110x100 for state 4. Otherwise 1 is 72x81, 2-3 are 60x80 and 4 is 65x50. Other
    * states keep their size.
    */
   private void applySpriteSize() {
      if (this.riding) {
         if (this.state == 1 || this.state == 2 || this.state == 3) {
            this.width = 107;
            this.height = 97;
         }
         else if (this.state == 4) {
            this.width = 110;
            this.height = 100;
         }
      }
      else if (this.state == 1) {
         this.width = 72;
         this.height = 81;
      }
      else if (this.state == 2 || this.state == 3) {
         this.width = 60;
         this.height = 80;
      }
      else if (this.state == 4) {
         this.width = 65;
         this.height = 50;
      }
   }

   /**
    * Ignored while riding. Starts swing 13 (alternate) or 9, stepping every 2 animate calls. In
    * state 2 it also steps the motion frame 1 to 2 or 2 to 3. States 2-4 use 72x81 until the swing
    * ends.
    */
   public final void swing(final boolean alternate) {
      if (!this.riding) {
         this.animState = (alternate ? 13 : 9);
         this.animTick = 0;
         this.frameDuration = 2;
         if (this.state == 2) {
            if (this.frame == 1) {
               this.frame = 2;
            }
            else if (this.frame == 2) {
               this.frame = 3;
            }
         }
         if (this.state == 2 || this.state == 3 || this.state == 4) {
            this.width = 72;
            this.height = 81;
         }
      }
   }

   @Override
   public final void setY(int y) {
      // Clamps the top: setY(-15) stores -10. moveY and direct field writes bypass this.
      if (y < -10) {
         y = -10;
      }
      super.setY(y);
   }

   @Override
   public final void setState(final int state) {
      // Any state change cancels a running swing, including the automatic switch to state 3 inside
      // animate.
      this.animState = 0;
      // this.state is assigned only after the branches, so endRide and resizeAroundCenter below
      // still see the previous state.
      final int previous = this.state;
      if (state == 1) {
         this.tickLimit = 2;
         this.jumpCount = 0;
         this.frame = 1;
         if (previous == 2 || previous == 3) {
            if (!this.riding) {
               // Height grows from 80 to 81 while y drops by 1, so the bottom edge stays put.
               --this.y;
               this.width = 72;
               this.height = 81;
            }
            else {
               this.width = 107;
               this.height = 97;
            }
         }
      }
      else if (state == 2) {
         ++this.jumpCount;
         this.tickLimit = 7;
         if (!this.riding) {
            if (previous == 1) {
               // Reverse of the state 1 case: y + 1 with height going from 81 to 80 keeps the
               // bottom edge.
               ++this.y;
            }
            this.frame = 1;
            this.width = 60;
            this.height = 80;
         }
         else {
            // Riding jumps use frames 5-7 instead of 1-3.
            this.frame = 5;
            this.width = 107;
            this.height = 97;
         }
      }
      else if (state == 3) {
         this.tickLimit = 4;
         if (!this.riding) {
            this.frame = 4;
            this.width = 60;
            this.height = 80;
         }
         else {
            this.frame = 8;
            this.width = 107;
            this.height = 97;
         }
      }
      else if (state == 5) {
         // Drops the ride without applySpriteSize and uses a fixed 90x320 size.
         this.riding = false;
         this.tickLimit = 4;
         this.frame = 1;
         this.width = 90;
         this.height = 320;
      }
      else if (state == 4) {
         this.tickLimit = 4;
         this.frame = 1;
         if (!this.riding) {
            // Centered resize: from 60x80 this moves x by -2 (-5 / 2 truncates) and y by 15.
            this.resizeAroundCenter(65, 50);
         }
         else {
            this.resizeAroundCenter(110, 100);
         }
      }
      else if (state == 6) {
         // endRide runs while this.state is still the previous state, so it may change frame and
         // size for that state before frame 16 and the centered 72x81 resize replace them.
         this.endRide();
         this.tickLimit = 6;
         this.frame = 16;
         this.resizeAroundCenter(72, 81);
      }
      this.state = state;
      this.tick = 0;
   }

   /**
    * Sets the frame without touching tick or tickLimit.
    */
   public final void setFrame(final int frame) {
      this.frame = frame;
   }

   public final int getBodyTop() {
      // A fixed 20 pixels below the top of the box, whatever the current size.
      return this.y + 20;
   }

   public final int getMotionState() {
      return this.state;
   }

   public final int getMotionFrame() {
      return this.frame;
   }

   public final int getSwingState() {
      return this.animState;
   }

   public final void animate() {
      // The swing overlay steps before the motion tick. When it ends, states 1-4 get back their
      // non-riding size.
      if (this.animState != 0) {
         ++this.animTick;
         // With frameDuration 2, swing 9 returns to 0 on the 8th animate call and swing 13 on the
         // 6th.
         if (this.animTick >= this.frameDuration) {
            this.animTick = 0;
            if (this.animState == 13) {
               this.animState = 14;
            }
            else if (this.animState == 14) {
               this.animState = 15;
            }
            else if (this.animState == 15) {
               this.animState = 0;
            }
            else if (this.animState == 9) {
               this.animState = 10;
            }
            else if (this.animState == 10) {
               this.animState = 11;
            }
            else if (this.animState == 11) {
               this.animState = 12;
            }
            else if (this.animState == 12) {
               this.animState = 0;
            }
            if (this.animState == 0) {
               if (this.state == 2 || this.state == 3) {
                  this.width = 60;
                  this.height = 80;
               }
               else if (this.state == 1) {
                  this.width = 72;
                  this.height = 81;
               }
               else if (this.state == 4) {
                  this.width = 65;
                  this.height = 50;
               }
            }
         }
      }
      // tickLimit changes per frame. In non-riding state 2, frame 1 lasts 7 ticks, frame 2
      // lasts 6 and frame 3 lasts 4, then the player moves to state 3.
      ++this.tick;
      if (this.tick >= this.tickLimit) {
         this.tick = 0;
         if (this.state == 1) {
            // Two ticks per frame: an 8-frame loop when not riding, a 4-frame loop when
            // riding.
            this.tickLimit = 2;
            if (!this.riding) {
               if (this.frame == 1) {
                  this.frame = 2;
               }
               else if (this.frame == 2) {
                  this.frame = 3;
               }
               else if (this.frame == 3) {
                  this.frame = 4;
               }
               else if (this.frame == 4) {
                  this.frame = 5;
               }
               else if (this.frame == 5) {
                  this.frame = 6;
               }
               else if (this.frame == 6) {
                  this.frame = 7;
               }
               else if (this.frame == 7) {
                  this.frame = 8;
               }
               else if (this.frame == 8) {
                  this.frame = 1;
               }
            }
            else if (this.frame == 1) {
               this.frame = 2;
            }
            else if (this.frame == 2) {
               this.frame = 3;
            }
            else if (this.frame == 3) {
               this.frame = 4;
            }
            else if (this.frame == 4) {
               this.frame = 1;
            }
         }
         else if (this.state == 2) {
            if (!this.riding) {
               if (this.frame == 1) {
                  this.frame = 2;
                  this.tickLimit = 6;
               }
               else if (this.frame == 2) {
                  this.frame = 3;
                  this.tickLimit = 4;
               }
               else if (this.frame == 3) {
                  // setState(3) also resets tick, sets tickLimit to 4 and clears any swing.
                  this.setState(3);
               }
            }
            else if (this.frame == 5) {
               // Riding jump timing matches the non-riding one: frame 5 lasts 7 ticks, 6 lasts 6
               // and 7 lasts 4 before state 3.
               this.frame = 6;
               this.tickLimit = 6;
            }
            else if (this.frame == 6) {
               this.frame = 7;
               this.tickLimit = 4;
            }
            else if (this.frame == 7) {
               this.setState(3);
            }
         }
         else if (this.state == 3) {
            if (!this.riding) {
               if (this.frame == 4) {
                  // Frame 5 then holds because no branch moves it on; the riding frame 9 likewise
                  // stays until another setState.
                  this.frame = 5;
                  this.tickLimit = 6;
               }
            }
            else if (this.frame == 8) {
               this.frame = 9;
               this.tickLimit = 6;
            }
            else if (this.frame == 9) {}
         }
         else if (this.state == 5) {}
         else if (this.state == 4) {
            if (this.frame == 1) {
               this.frame = 1;
            }
            else if (this.frame == 1) {
               this.frame = 1;
            }
            else if (this.frame == 1) {
               this.frame = 1;
            }
            else {
               this.frame = 1;
            }
         }
         else if (this.state == 6) {
            // Frames 16, 17 and 18 last 6 ticks each; after frame 18 the player ends in state 0
            // with frame 0, and animate no longer changes the frame.
            if (this.frame == 16) {
               this.frame = 17;
            }
            else if (this.frame == 17) {
               this.frame = 18;
            }
            else {
               this.state = 0;
               this.frame = 0;
            }
         }
      }
   }

   public final void reset() {
      // Writes fields directly instead of calling setState, so a running swing and the tick count
      // carry over; the player starts in state 3 at frame 4, 60x80 at 60,65, with insets 4 top, 4
      // right and 5 bottom.
      this.x = 60;
      this.y = 65;
      this.width = 60;
      this.height = 80;
      this.setInsets(4, 4, 5);
      this.tickLimit = 4;
      this.state = 3;
      this.frame = 4;
      this.jumpCount = 0;
      this.riding = false;
   }

   public final int getJumpCount() {
      return this.jumpCount;
   }

   public final boolean isRiding() {
      return this.riding;
   }

   public final void startRide() {
      this.riding = true;
      // From state 2 the player moves straight to state 3 frame 8 without setState, so tick,
      // tickLimit and jumpCount are kept.
      if (this.state == 1) {
         this.frame = 1;
      }
      else if (this.state == 2) {
         this.state = 3;
         this.frame = 8;
      }
      else if (this.state == 3) {
         this.frame = 8;
      }
      // Sizes here are anchored at the top-left, unlike the centered resize in setState(4); states
      // 5 and 6 keep their size.
      this.applySpriteSize();
   }

   /**
    * Mirrors startRide with frame 4. The size is reset via applySpriteSize, anchored at the
    * top-left.
    */
   public final void endRide() {
      this.riding = false;
      if (this.state == 1) {
         this.frame = 1;
      }
      else if (this.state == 2) {
         this.frame = 4;
         this.state = 3;
      }
      else if (this.state == 3) {
         this.frame = 4;
      }
      this.applySpriteSize();
   }
}
