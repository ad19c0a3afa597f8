/*
 * Decodes drawable resources at a power-of-two sample size and converts dp values to pixels.
 */
package com.oplus.securepay.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapUtils {
   /**
    * Both this method and its caller swap width and height, so the source height is tested against
    * the requested height. For a 4000x3000 source and a 1000x750 request, the halves 1500 and 2000
    * pass at sample 1 and 2, so 4 is returned.
    */
   private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      int width = options.outHeight;
      int height = options.outWidth;
      int inSampleSize = 1;
      if (width > reqWidth || height > reqHeight) {
         int halfHeight = width / 2;

         for (int halfWidth = height / 2; halfHeight / inSampleSize >= reqWidth && halfWidth / inSampleSize >= reqHeight; inSampleSize *= 2) {
         }
      }

      return inSampleSize;
   }

   public static Bitmap decodeSampledBitmapResource(Resources res, int resId, int reqWidth, int reqHeight) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first decode only fills outWidth and outHeight, which the sample-size calculation
      // needs before the real decode.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(res, resId, options);
      options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
      options.inJustDecodeBounds = false;
      return BitmapFactory.decodeResource(res, resId, options);
   }

   public static int dpToPx(Context context, float dp) {
      float scale = dpToPxFloat(context, dp);
      return (int)(scale + 0.5F);
   }

   public static float dpToPxFloat(Context context, float dp) {
      // A null context falls back to a density of 3, so 16 dp becomes 48 px, and dpToPx rounds by
      // adding 0.5.
      float scale = context == null ? 3.0F : context.getResources().getDisplayMetrics().density;
      return dp * scale;
   }
}
