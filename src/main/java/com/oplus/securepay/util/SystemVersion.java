/*
 * Returns either the Android release string or the result of passing OplusBuild's release value to
 * SystemCompat.getProperty.
 */
package com.oplus.securepay.util;

import android.os.Build;

import com.oplus.os.OplusBuild;

public abstract class SystemVersion {
   private static final String releaseVersion = OplusBuild.VERSION.RELEASE;

   public static String getReleaseVersion() {
      return Build.VERSION.RELEASE;
   }

   public static String getEncodedReleaseVersion() {
      return SystemCompat.getProperty(releaseVersion);
   }
}
