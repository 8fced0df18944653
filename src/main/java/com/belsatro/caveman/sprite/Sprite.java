/*
 * Base sprite: an integer box at x,y with width and height, plus a state and frame that subclasses
 * animate. Collisions use a hit box shrunk by the four insets, so overlap tests can be tighter
 * than getBounds. setY, setState, getState, getFrame and update can be overridden; the others are
 * final.
 */
package com.belsatro.caveman.sprite;

import android.graphics.Point;
import android.graphics.Rect;

public class Sprite {
   // hit-box insets measured inward from each edge
   private int insetLeft;
   private int insetRight;
   private int insetTop;
   private int insetBottom;
   protected int x;
   protected int y;
   protected int width;
   protected int height;
   protected int state;
   protected int frame;

   public Sprite() {
      this.x = this.y = this.width = this.height = this.state = this.frame = 0;
      this.insetLeft = this.insetRight = this.insetTop = this.insetBottom = 0;
   }

   private int hitLeft() {
      return this.x + this.insetLeft;
   }

   private int hitRight() {
      return this.getRight() - this.insetRight;
   }

   private int hitTop() {
      return this.y + this.insetTop;
   }

   private int hitBottom() {
      return this.getBottom() - this.insetBottom;
   }

   public final int getX() {
      return this.x;
   }

   public final void setX(int x) {
      this.x = x;
   }

   /**
    * Keeps the center fixed up to integer truncation: going from 72x81 to 65x50, x gains 3 (7 / 2)
    * and y gains 15 (31 / 2).
    */
   public final void resizeAroundCenter(int newWidth, int newHeight) {
      int n = this.x + (this.width - newWidth) / 2;
      int n2 = this.y + (this.height - newHeight) / 2;
      this.x = n;
      this.y = n2;
      this.width = newWidth;
      this.height = newHeight;
   }

   // the left inset is always 5
   public final void setInsets(int top, int right, int bottom) {
      this.insetLeft = 5;
      this.insetTop = top;
      this.insetRight = right;
      this.insetBottom = bottom;
   }

   public final boolean overlapsRect(final int left, final int top, final int right, final int bottom) {
      // Strict comparisons, so boxes that only share an edge do not overlap; the arguments are an
      // absolute rectangle tested against this sprite's hit box.
      return left < this.hitRight() && right > this.hitLeft() && top < this.hitBottom() && bottom > this.hitTop();
   }

   public final boolean overlaps(final Sprite sprite) {
      // Each side uses its own insets.
      return sprite.hitLeft() < this.hitRight() && sprite.hitRight() > this.hitLeft() && sprite.hitTop() < this.hitBottom() && sprite.hitBottom() > this.hitTop();
   }

   public final int getRight() {
      return this.x + this.width;
   }

   public void setY(final int y) {
      this.y = y;
   }

   public final int getY() {
      return this.y;
   }

   public final void setBottom(final int bottom) {
      // Uses the current height, so set the size before aligning the bottom.
      this.y = bottom - this.height;
   }

   public final int getBottom() {
      return this.y + this.height;
   }

   public final void moveX(final int dx) {
      this.x += dx;
   }

   public final int getWidth() {
      return this.width;
   }

   public final void moveY(final int dy) {
      this.y += dy;
   }

   /**
    * Full box without insets, as a new Rect on each call.
    */
   public final Rect getBounds() {
      return new Rect(this.x, this.y, this.getRight(), this.getBottom());
   }

   public void setState(final int state) {
      this.state = state;
   }

   public int getState() {
      return this.state;
   }

   public int getFrame() {
      return this.frame;
   }

   public void update() {
   }

   public final Point getCenter() {
      // Integer halves: a 115x65 sprite at 0,0 has its center at 57,32.
      return new Point(this.x + this.width / 2, this.y + this.height / 2);
   }
}
