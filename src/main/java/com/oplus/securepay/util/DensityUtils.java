/*
 * Converts dip values to pixels with TypedValue. It uses the context's display metrics, or the
 * system-wide metrics when the context or its resources are null.
 */
package com.oplus.securepay.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public abstract class DensityUtils {
   public static final float dipToPx(float dipValue, Context context) {
      // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the result is dipValue times the metrics'
      // density.
      return TypedValue.applyDimension(
         1, dipValue, resolveDisplayMetrics(context)
      );
   }

   public static final int dipToPxInt(int dipValue, Context context) {
      float px = TypedValue.applyDimension(1, (float)dipValue, resolveDisplayMetrics(context));
      // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dip at
      // density 2.75 gives 27.5, which becomes 28.
      return (int)(px + 0.5F);
   }

   /** The Kotlin default of context: null, so the system display metrics are used. */
   public static final int dipToPxInt(int dipValue) {
      return dipToPxInt(dipValue, null);
   }

   /**
    * This is a Kotlin default-argument bridge. When bit 0 of mask is set, the caller omitted
    * context and null is used instead; handler is ignored.
    */
   public static int dipToPxInt$default(int dipValue, Context context, int mask, Object handler) {
      if ((mask & 1) != 0) {
         context = null;
      }

      return dipToPxInt(dipValue, context);
   }

   private static final DisplayMetrics resolveDisplayMetrics(Context context) {
      DisplayMetrics metrics = null;
      if (context != null) {
         Resources resources = context.getResources();
         if (resources != null) {
            metrics = resources.getDisplayMetrics();
         }
      }

      if (metrics == null) {
         metrics = Resources.getSystem().getDisplayMetrics();
      }

      return metrics;
   }
}
