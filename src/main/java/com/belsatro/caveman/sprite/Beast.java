/*
 * Animates a creature sprite with three states. State 1 loops frames 1-4; setState(2) shrinks the
 * box around its center to 75x80 and holds frame 1; setState(3) grows it to 207x180 and plays
 * frames 1-4 once before dropping to state 0 with frame 0. Callers pick the state through setState
 * and call animate once per game tick, and the frame advances every third call.
 */
package com.belsatro.caveman.sprite;

public final class Beast extends Sprite {
   private int tick;
   private int tickLimit;
   private boolean flagged;

   public Beast(final int x, final int y, final boolean flagged) {
      this.tick = 0;
      this.tickLimit = 0;
      this.x = x;
      this.y = y;
      this.width = 115;
      this.height = 65;
      this.tick = 0;
      this.tickLimit = 3;
      this.flagged = flagged;
      this.state = 1;
      this.frame = 1;
      // Hit box insets are 5 left (fixed by setInsets), 5 top, 10 right and 0 bottom.
      this.setInsets(5, 10, 0);
   }

   @Override
   public final void setState(final int state) {
      this.state = state;
      if (state == 2) {
         this.frame = 1;
         this.tick = 0;
         // Centered resize: from 115x65, x moves 20 right and y moves 7 up, because (65 - 80) / 2
         // truncates to -7.
         this.resizeAroundCenter(75, 80);
      }
      else if (state == 3) {
         this.frame = 1;
         this.tick = 0;
         // Frame and tick restart so the one-shot begins at frame 1 with a full three-call wait.
         this.resizeAroundCenter(207, 180);
      }
   }

   @Override
   public final int getState() {
      return this.state;
   }

   public final boolean isFlagged() {
      return this.flagged;
   }

   public final int getCurrentFrame() {
      return this.frame;
   }

   public final void animate() {
      ++this.tick;
      // Uses equality, so tick has to stay below tickLimit; it restarts at 0 each time the frame
      // steps, which gives one step per 3 calls.
      if (this.tick == this.tickLimit) {
         this.tick = 0;
         if (this.state == 1) {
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
               this.frame = 1;
            }
            else {
               this.frame = 1;
            }
         }
         else if (this.state == 2) {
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
         else if (this.state == 3) {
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
               // After frame 4 the sprite ends in state 0 with frame 0, and later animate calls
               // leave both unchanged because no branch handles state 0.
               this.state = 0;
               this.frame = 0;
            }
         }
      }
   }
}
