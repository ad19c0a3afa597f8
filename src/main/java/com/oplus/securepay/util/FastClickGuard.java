/*
 * Tells whether a call comes within 600 ms of the previous call, across all callers, and records
 * every call's time in one shared static field.
 */
package com.oplus.securepay.util;

public final class FastClickGuard {
   public static final FastClickGuard INSTANCE = new FastClickGuard();
   private static long lastClickTime = -1L;

   private FastClickGuard() {
   }

   public static final boolean isFastClick() {
      long currentTime = System.currentTimeMillis();
      boolean isFastClick = currentTime - lastClickTime <= 600L;
      lastClickTime = currentTime;
      return isFastClick;
   }
}
