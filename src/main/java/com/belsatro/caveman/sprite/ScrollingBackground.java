/*
 * Scrolls one repeating bitmap tile horizontally across a view. offset is where the view's left
 * edge falls inside the tile. scroll adds speed to it, which is 0 until setSpeed is called, and
 * computeTiles then works out how many more tile copies are needed and how far into the tile the
 * right edge lands (endOffset). draw copies those slices side by side, stretching each from the
 * tile's 320-pixel height to the view height.
 */
package com.belsatro.caveman.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class ScrollingBackground {
   private float distance;
   private float speed;
   private int tileWidth;
   private int tileCount;
   float offset;
   private int tileHeight;
   float endOffset;
   float top;
   float bottom;
   private int viewWidth;
   private int viewHeight;
   private int destTop;
   private int destHeight;

   public ScrollingBackground(final int tileWidth, final int viewWidth, final int viewHeight) {
      this.speed = 0.0f;
      this.tileWidth = 0;
      this.tileCount = 0;
      this.tileHeight = 0;
      this.viewWidth = 0;
      this.viewHeight = 0;
      this.destTop = 0;
      this.destHeight = 0;
      // With any non-positive size every dimension stays 0 and no tile layout is computed, so draw
      // renders nothing.
      if (tileWidth > 0 && viewWidth > 0 && viewHeight > 0) {
         this.tileWidth = tileWidth;
         this.tileHeight = 320;
         this.viewWidth = viewWidth;
         this.viewHeight = viewHeight;
         this.top = 0.0f;
         this.bottom = this.top + this.viewHeight;
         this.distance = 0.0f;
         this.offset = 0.0f;
         this.destTop = 0;
         this.destHeight = this.viewHeight;
         this.computeTiles();
      }
   }

   /**
    * Skips drawing when the canvas, the bitmap or the destination is null; the source rect is
    * passed as is.
    */
   private static void drawTile(final Canvas canvas, final Bitmap bitmap, final Rect rect, final Rect rect2) {
      if (canvas != null && bitmap != null && rect2 != null) {
         canvas.drawBitmap(bitmap, rect, rect2, null);
      }
   }

   // works out how many extra tiles are needed to fill the view and where the last one ends
   private void computeTiles() {
      // Subtracts one tile width per call; for a speed between 0 and tileWidth this keeps offset
      // in 0..tileWidth.
      if (this.offset >= this.tileWidth) {
         this.offset -= this.tileWidth;
      }
      if (this.tileWidth - (int)this.offset >= this.viewWidth) {
         this.endOffset = this.offset + this.viewWidth;
         this.tileCount = 0;
      }
      else {
         // Example: tileWidth 480, viewWidth 800, offset 100: the first tile shows 380 pixels,
         // overflow is 420, fullTiles is 0, so endOffset is 420 and tileCount is 1.
         final int overflow = this.viewWidth - (this.tileWidth - (int)this.offset);
         final int fullTiles = overflow / this.tileWidth;
         this.endOffset = overflow - this.tileWidth * fullTiles;
         this.tileCount = fullTiles + 1;
      }
   }

   public final void scroll() {
      this.offset += this.speed;
      this.distance += this.speed;
      this.computeTiles();
   }

   public final void draw(final Canvas canvas, final Bitmap bitmap) {
      final Rect rect = new Rect();
      final Rect rect2 = new Rect();
      // tileCount counts the first partial slice plus the full copies, so the loop draws tileCount
      // - 1 whole tiles.
      if (this.tileCount != 0) {
         rect.set((int)this.offset, 0, this.tileWidth, this.tileHeight);
         int destX = this.tileWidth - (int)this.offset;
         rect2.set(0, this.destTop, destX, this.destTop + this.destHeight);
         drawTile(canvas, bitmap, rect, rect2);
         for (int i = 0; i < this.tileCount - 1; ++i) {
            rect.set(0, 0, this.tileWidth, this.tileHeight);
            rect2.set(destX, this.destTop, destX + this.tileWidth, this.destTop + this.destHeight);
            drawTile(canvas, bitmap, rect, rect2);
            destX += this.tileWidth;
         }
         // With the example above this draws source 100..480 into 0..380, then source 0..420 into
         // 380..800.
         if ((int)this.endOffset > 0) {
            rect.set(0, 0, (int)this.endOffset, this.tileHeight);
            rect2.set(destX, this.destTop, this.viewWidth, this.destTop + this.destHeight);
            drawTile(canvas, bitmap, rect, rect2);
         }
      }
      else if (this.endOffset > this.offset) {
         // Here the tile alone covers the view: tileWidth 1000, viewWidth 800, offset 100 maps
         // source 100..900 onto 0..800.
         rect.set((int)this.offset, 0, (int)this.endOffset, this.tileHeight);
         rect2.set(0, this.destTop, this.viewWidth, this.destTop + this.destHeight);
         drawTile(canvas, bitmap, rect, rect2);
      }
   }

   public final void setSpeed(final float speed) {
      this.speed = speed;
   }
}
