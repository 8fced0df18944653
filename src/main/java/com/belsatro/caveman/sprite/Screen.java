/*
 * Holds the screen size in static fields shared by all sprites; setSize stores the width and
 * height and resets both offsets to 0, and Banner reads width to know when it has left the view.
 */
package com.belsatro.caveman.sprite;

import android.graphics.Point;
import android.graphics.Rect;

public abstract class Screen {
   public static int offsetX;
   public static int offsetY;
   public static int width;
   public static int height;
   private static Point scratchPoint = new Point();
   private static Rect scratchRect = new Rect();
   private static Point scratchPoint2 = new Point();

   public static void setSize(final int width, final int height) {
      Screen.offsetX = 0;
      Screen.offsetY = 0;
      Screen.width = width;
      Screen.height = height;
   }
}
