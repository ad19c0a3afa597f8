/*
 * Hosts DetectAnimationView and a message line in a toast that slides up, fades in and removes
 * itself after a successful detection. The layout registers itself as the icon's
 * DetectStateListener, so each state report changes the message text and colour, and a success
 * report schedules a hide. Hide requests go through a main-looper Handler, so repeated requests
 * collapse into one pending message. When that message fires, hideAnimator fades the view out and
 * then notifies removeCallback.
 */
package com.oplus.securepay.secondaryhome

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.PathInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.coui.appcompat.textview.COUITextView
import com.oplus.securepay.util.DensityUtils
import listener.DetectStateListener
import callback.RemoveCallback
import app.securepay.main.ColorIds2
import app.securepay.main.LayoutIds
import app.securepay.main.ResourceIds
import app.securepay.main.ViewIds
import anim.HideInterpolator
import anim.ScanInterpolator
import viewutil.ViewBackground

/**
 * Toast-style layout for secondary-home detection.
 *
 * 1. DetectAnimationView renders the detection icon itself. It does not show any text.
 * 2. DetectAnimationView forwards state changes through DetectStateListener.
 * 3. SecondHomeDetectToastLayout listens to those callbacks and updates its text and toast state.
 */
class SecondHomeDetectToastLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), DetectStateListener {
    companion object {
        /**
         * The only message value the handler acts on.
         */
        private const val MSG_MINIMIZE: Int = 0
    }
    private var detectView: DetectAnimationView
    private var textView: COUITextView
    private var container: LinearLayout
    private var showAnimator: ValueAnimator
    private var hideAnimator: ValueAnimator
    private var removeCallback: RemoveCallback? = null
    private var handler: Handler
    /**
     * Cleared by the first slideIn, so the toast slides in at most once.
     */
    private var shouldSlide: Boolean
    private var interpolator: PathInterpolator = PathInterpolator(0.17f, 0.17f, 0.1f, 1.0f)

    init {
        showAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
        shouldSlide = true
        LayoutInflater.from(context).inflate(LayoutIds.secondHomeDetectToast, this)
        // Starts 258 dp down; slideIn later moves it to 16 dp.
        setTranslationY(DensityUtils.dipToPx(258.0f, context))
        // The inflated layout must contain all three ids, because each lookup is forced non-null
        // and throws if an id is missing. Registering the callback here means state reports reach
        // this layout from construction on.
        detectView = findViewById<DetectAnimationView?>(ViewIds.detectAnimationView)?.apply {
            setCallback(this@SecondHomeDetectToastLayout)
        }!!
        textView = findViewById(ViewIds.detectText)!!
        container = findViewById(ViewIds.toastContainer)!!
        ViewBackground.setRounded(container, DensityUtils.dipToPxInt(8, context), ContextCompat.getColor(context, ColorIds2.toastBackground))
        showAnimator.duration = 300L
        showAnimator.interpolator = ScanInterpolator()
        showAnimator.addUpdateListener {
            val alpha: Float = it.animatedValue as Float
            this@SecondHomeDetectToastLayout.setAlpha(alpha)
        }

        hideAnimator.duration = 300L
        hideAnimator.interpolator = HideInterpolator()
        hideAnimator.addUpdateListener {
            val alpha: Float = it.animatedValue as Float
            this@SecondHomeDetectToastLayout.setAlpha(alpha)
        }

        // Removal is reported only after alpha has reached 0.
        hideAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) { }

            override fun onAnimationEnd(animation: Animator) {
                removeCallback?.onRemoved()
            }

            override fun onAnimationCancel(animation: Animator) { }

            override fun onAnimationRepeat(animation: Animator) { }
        })
        // Runs on the main thread whichever thread sent the message; returning true marks every
        // message as handled.
        handler = Handler(Looper.getMainLooper()) {
            if (it.what == MSG_MINIMIZE) {
                startFadeOut()
            }

            true
        }
    }

    /**
     * Success is the only report that ends the toast: the text changes now, and the hide follows
     * one second later.
     */
    override fun onSuccess() {
        textView.apply {
            text = context.getString(ResourceIds.detectSuccess)
            setTextColor(ContextCompat.getColor(context, ColorIds2.toastText))
        }
        scheduleHide(false)
    }

    override fun onDetecting() {
        textView.apply {
            text = context.getString(ResourceIds.detecting)
            setTextColor(ContextCompat.getColor(context, ColorIds2.toastText))
        }
    }

    override fun onWarning() {
        textView.apply {
            text = context.getString(ResourceIds.detectWarning)
            setTextColor(ContextCompat.getColor(context, ColorIds2.warningText))
        }
    }

    /**
     * Any pending hide is dropped first, so each call restarts the delay: two calls 0.5 s apart
     * hide at 1.5 s, not at 1 s. With immediate set, the hide runs on the next turn of the main
     * loop.
     */
    fun scheduleHide(immediate: Boolean) {
        handler.removeMessages(MSG_MINIMIZE)
        if (immediate) {
            handler.sendEmptyMessage(MSG_MINIMIZE)
        } else {
            handler.sendEmptyMessageDelayed(MSG_MINIMIZE, 1000L)
        }
    }

    /**
     * Requires alpha to be exactly 1, so a request that arrives mid fade-in is dropped and not
     * retried; a running fade-out is not restarted.
     */
    private fun startFadeOut() {
        if (!hideAnimator.isRunning && alpha == 1f) {
            hideAnimator.start()
        }
    }

    /**
     * Starts only from full transparency, and never over a fade-in that is already running.
     */
    fun startShowAnimation() {
        if (!showAnimator.isRunning && alpha == 0f) {
            showAnimator.start()
        }
    }

    fun slideIn() {
        if (shouldSlide) {
            // Animates from the current translationY, which starts at 258 dp, to 16 dp over 432 ms
            // on this layout's ease curve.
            ValueAnimator.ofFloat(translationY, DensityUtils.dipToPx(16.0f, context)).apply {
                duration = 432L
                interpolator = this@SecondHomeDetectToastLayout.interpolator
                addUpdateListener {
                    val translation: Float = it.animatedValue as Float
                    this@SecondHomeDetectToastLayout.translationY = translation
                }

                start()
            }

            shouldSlide = false
        }
    }

    /**
     * Only one callback is kept; a later call replaces it.
     */
    fun setRemoveCallback(removeCallback: RemoveCallback) {
        this.removeCallback = removeCallback
    }
}
