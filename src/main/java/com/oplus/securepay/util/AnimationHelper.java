/*
 * Runs one-shot property animations on a View. The slide-in moves the view from an offset back to
 * its layout position while fading it in, the two fade-ins take alpha from 0 to 1, and the
 * fade-out takes alpha from 1 to 0 and then hides the view. Each method builds, configures and
 * starts its own AnimatorSet, so calls share no state and INSTANCE holds none. Callers may pass a
 * listener to the slide-in and the fade-ins, while fadeOut attaches its own listener.
 */
package com.oplus.securepay.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import anim.ScanInterpolator;

public final class AnimationHelper {
   public static final AnimationHelper INSTANCE = new AnimationHelper();

   private AnimationHelper() {
   }

   /**
    * fromX and fromY are pixel offsets from the layout position. For example, fromY 100 starts the
    * view 100 px below its place and moves it up to 0 while alpha rises from 0 to 1, over 600 ms
    * once delay has passed.
    */
   public static final void slideIn(View view, float fromX, float fromY, Animator.AnimatorListener listener, long delay) {
      AnimatorSet animatorSet = new AnimatorSet();
      // A duration set on the AnimatorSet overrides each child animator's duration, so all three
      // animators run for exactly 600 ms.
      animatorSet.setDuration(600L);
      animatorSet.setInterpolator(new ScanInterpolator());
      Animator[] value = new Animator[]{
         ObjectAnimator.ofFloat(view, "translationX", new float[]{fromX, 0.0F}),
         ObjectAnimator.ofFloat(view, "translationY", new float[]{fromY, 0.0F}),
         ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F})
      };
      animatorSet.playTogether(value);
      animatorSet.setStartDelay(delay);
      if (listener != null) {
         animatorSet.addListener(listener);
      }

      animatorSet.start();
   }

   public static final void fadeIn(View view, Animator.AnimatorListener listener) {
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.setDuration(400L);
      animatorSet.setInterpolator(new ScanInterpolator());
      Animator[] value = new Animator[]{ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F})};
      animatorSet.playTogether(value);
      animatorSet.setStartDelay(200L);
      if (listener != null) {
         animatorSet.addListener(listener);
      }

      animatorSet.start();
   }

   public static final void fadeInDelayed(View view, Animator.AnimatorListener listener, long delay) {
      // A GONE or INVISIBLE view would not show the alpha animation.
      if (view.getVisibility() != View.VISIBLE) {
         view.setVisibility(View.VISIBLE);
      }

      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.setDuration(200L);
      animatorSet.setInterpolator(new ScanInterpolator());
      Animator[] value = new Animator[]{ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F})};
      animatorSet.playTogether(value);
      // The caller's delay is added to a fixed 200 ms, so delay 100 starts the fade after 300 ms.
      animatorSet.setStartDelay(delay + 200L);
      if (listener != null) {
         animatorSet.addListener(listener);
      }

      animatorSet.start();
   }

   public static final void fadeOut(View view, long delay) {
      // A view that is not visible is made visible before the fade starts, so it shows through the
      // start delay and then fades from alpha 1.
      if (view.getVisibility() != View.VISIBLE) {
         view.setVisibility(View.VISIBLE);
      }

      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.setDuration(200L);
      animatorSet.setInterpolator(new PathInterpolator(0.17F, 0.29F, 0.0F, 1.0F));
      Animator[] value = new Animator[]{ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F, 0.0F})};
      animatorSet.playTogether(value);
      animatorSet.addListener(new Animator.AnimatorListener() {
         @Override
         public void onAnimationCancel(Animator animation) {
         }

         @Override
         public void onAnimationEnd(Animator animation) {
            // hide the view once it has faded out
            view.setVisibility(View.GONE);
         }

         @Override
         public void onAnimationRepeat(Animator animation) {
         }

         @Override
         public void onAnimationStart(Animator animation) {
         }
      });
      animatorSet.setStartDelay(delay);
      animatorSet.start();
   }
}
