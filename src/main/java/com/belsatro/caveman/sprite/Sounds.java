/*
 * Keeps one static SoundPool with four streams for the whole process. load fills sound ids 1 to 21
 * by looking up raw resources by name, and play and stopAll do nothing until load has run.
 */
package com.belsatro.caveman.sprite;

import android.content.Context;
import android.media.SoundPool;

/**
 * The game's sounds 1 to 21 (res/raw/s1 to s21) on one SoundPool, loaded once.
 */
public final class Sounds {
   private static SoundPool pool;
   private static final int[] sounds = new int[22];
   private static final int[] streams = new int[22];

   public static void load(final Context context) {
      if (pool != null) {
         return;
      }
      pool = new SoundPool.Builder().setMaxStreams(4).build();
      // Ids start at 1 so that sounds[id] matches resource s plus id; index 0 stays 0.
      for (int id = 1; id < sounds.length; ++id) {
         sounds[id] = pool.load(context, context.getResources().getIdentifier("s" + id, "raw", context.getPackageName()), 1);
      }
   }

   public static void play(final int id) {
      if (pool != null) {
         // Only the latest stream of each sound id is kept, so stopAll stops just that one stream
         // per id.
         streams[id] = pool.play(sounds[id], 1f, 1f, 1, 0, 1f);
      }
   }

   public static void stopAll() {
      if (pool != null) {
         for (int stream : streams) {
            pool.stop(stream);
         }
      }
   }
}
