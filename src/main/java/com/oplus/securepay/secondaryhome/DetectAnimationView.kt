/*
 * Draws a detection icon whose phase comes from three flags and an integer state. While rotating,
 * two opposite arcs spin around a dimmed base icon and onDraw requests every next frame.
 * fadeAnimator then fades the ring out while the icon brightens, reports the current state through
 * dispatchCallback and starts symbolScaleAnimator. That animator grows the warning symbol in state
 * 2, or the success check in state 3 or while finishing, from nothing to full size. Every visual
 * change goes through postInvalidate, and onDraw reads the shared fields.
 */
package com.oplus.securepay.secondaryhome

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.EmbossMaskFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import androidx.core.content.ContextCompat
import listener.DetectStateListener
import app.securepay.main.ColorIds2
import app.securepay.main.DrawableIds

/**
 * Animated icon view that renders detection progress rings and final states.
 *
 * 1. DetectAnimationView renders the detection icon itself. It does not show any text.
 * 2. DetectAnimationView forwards state changes through DetectStateListener.
 * 3. SecondHomeDetectToastLayout listens to those callbacks and updates its text and toast state.
 */
class DetectAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    companion object {
        private const val DEGREES_720: Int = 720
        private const val DEGREES_180: Int = 180
        private const val DEGREES_140: Int = 140
        private const val DEGREES_110: Int = 110
        private const val DEGREES_60: Int = 60
        private const val DEGREES_0: Int = 0
        /**
         * Length of one ring cycle in milliseconds; updateRingPath wraps elapsed time into it and
         * splits it into two 600 ms halves for the sweep.
         */
        private const val PERIOD: Long = 1200L
    }
    private var width: Int
    private var height: Int
    private var centerX: Float
    private var centerY: Float
    private lateinit var rectF: RectF
    private lateinit var path: Path
    private lateinit var paint: Paint
    private var color: Int
    /**
     * rotating makes onDraw advance and redraw the ring every frame; fading draws the ring frozen
     * while its alpha drops; finishing sends scale updates to checkScale and is cleared when
     * symbolScaleAnimator ends or is cancelled.
     */
    private var rotating = false
    private var fading = false
    private var finishing = false
    /**
     * Recomputed only by updateRingPath while rotating, so during a fade the ring keeps its last
     * angle and sweep.
     */
    private var rotationAngle: Float
    private var sweepOffset: Float
    /**
     * Alphas run from 0 to 255; the icon starts dimmed at 178 and fadeAnimator raises it to 255 as
     * the ring drops to 0.
     */
    private var ringAlpha: Int
    private var iconAlpha: Int
    /**
     * Only the elapsed time modulo PERIOD is used, so this value only sets the ring's phase.
     */
    private var startTime: Long
    /**
     * State 0 shows no symbol and reports nothing, 1 reports detecting, 2 shows the warning symbol
     * and 3 the success check.
     */
    private var state: Int
    private lateinit var fadeAnimator: ValueAnimator
    private lateinit var symbolScaleAnimator: ValueAnimator
    private var iconDrawable: Drawable? = null
    private var warningDrawable: Drawable? = null
    private var successDrawable: Drawable? = null
    /**
     * Scale factors from 0 to 1, applied about the view centre; both start at 0, so neither symbol
     * is visible until symbolScaleAnimator has run.
     */
    private var checkScale: Float
    private var symbolScale: Float
    private val interpolator: PathInterpolator = PathInterpolator(0.2f, 0.0f, 0.3f, 1.0f)
    private var callback: DetectStateListener? = null

    init {
        state = 0
        width = 0
        height = 0
        centerX = 0.0f
        centerY = 0.0f
        rotationAngle = 0.0f
        sweepOffset = 0.0f
        checkScale = 0.0f
        symbolScale = 0.0f
        startTime = 0L
        color = ContextCompat.getColor(context, ColorIds2.detectRing)
        ringAlpha = 255
        iconAlpha = 178
        initResources()
        initAnimators()
    }

    /**
     * Limits value to min..max: with 0 and 1, an input of 1.3 becomes 1.0 and -0.2 becomes 0.
     */
    private fun clampProgress(min: Float, max: Float, value: Float): Float {
        return min.coerceAtLeast(max.coerceAtMost(value))
    }

    /**
     * Eased sweep offset for the first half cycle, rising from 0 to 60 degrees as progress goes
     * from 0 to 1.
     */
    private fun angleForFirstHalf(progress: Float): Float {
        return interpolator.getInterpolation(progress) * DEGREES_60
    }

    /**
     * Easing 1 - progress makes the offset fall back from 60 to 0, so each cycle ends with the arc
     * at full length.
     */
    private fun angleForSecondHalf(progress: Float): Float {
        return interpolator.getInterpolation(1 - progress) * DEGREES_60
    }

    /**
     * The ring uses a fixed 15 by 15 box: rectF spans 2 to 13 on both axes, which leaves room for
     * the 2 wide stroke, and the centre is 7.5, 7.5. The view size is the base icon's intrinsic
     * size, or 0 by 0 when that drawable is missing.
     */
    private fun initResources() {
        val spec: Float = 15.0f
        val inset: Float = 2.0f
        val usedRadius: Float = spec - inset

        rectF = RectF(inset, inset, usedRadius, usedRadius)
        centerX = (spec - 0.0f) / 2.0f + 0.0f
        centerY = centerX
        path = Path()
        val filter: EmbossMaskFilter = EmbossMaskFilter(floatArrayOf(centerX, centerY, 200.0f), 0.7f, 5.0f, 2.0f)
        paint = Paint().apply {
            maskFilter = filter
            style = Paint.Style.STROKE
            strokeWidth = 2.0f
            isAntiAlias = true
            isDither = true
        }
        iconDrawable = ContextCompat.getDrawable(context, DrawableIds.detectIcon)
        warningDrawable = ContextCompat.getDrawable(context, DrawableIds.detectWarning)
        successDrawable = ContextCompat.getDrawable(context, DrawableIds.detectSuccess)
        width = iconDrawable?.intrinsicWidth ?: 0
        height = iconDrawable?.intrinsicHeight ?: 0
    }

    /**
     * symbolScaleAnimator has separate end and cancel listeners, and each one completes a pending
     * finish. A platform cancel is followed by an end call, but the first handler clears
     * finishing, so state 3 is dispatched once.
     */
    private fun initAnimators() {
        // finishing takes priority over state, so the check grows even while state is still 2.
        // Otherwise state 2 scales the warning and state 3 the check, and any other state only
        // redraws.
        val updater: ValueAnimator.AnimatorUpdateListener = ValueAnimator.AnimatorUpdateListener {
            val scale: Float = it.animatedValue as Float
            when {
                finishing -> checkScale = scale
                state == 2 -> symbolScale = scale
                state == 3 -> checkScale = scale
            }

            postInvalidate()
        }

        symbolScaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            duration = 200L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) { }

                // Setting state 3 before dispatchCallback makes the listener receive onSuccess.
                override fun onAnimationEnd(animation: Animator) {
                    if (finishing) {
                        finishing = false
                        state = 3
                        dispatchCallback()
                    }

                    postInvalidate()
                }

                override fun onAnimationCancel(animation: Animator) { }

                override fun onAnimationRepeat(animation: Animator) { }
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) { }

                override fun onAnimationEnd(animation: Animator) { }

                override fun onAnimationCancel(animation: Animator) {
                    if (finishing) {
                        finishing = false
                        state = 3
                        dispatchCallback()
                    }

                    postInvalidate()
                }

                override fun onAnimationRepeat(animation: Animator) { }
            })
            addUpdateListener(updater)
        }
        // Runs from 1 to 0 over 200 ms. Its end reports the state and starts the symbol growing,
        // so the symbol appears only after the ring has faded.
        fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).apply {
            duration = 200L
            addListener(object : Animator.AnimatorListener {
                // onDraw keeps drawing the ring because fading is set, but it no longer recomputes
                // the path.
                override fun onAnimationStart(animation: Animator) {
                    fading = true
                    rotating = false
                }

                override fun onAnimationEnd(animation: Animator) { }

                // On cancel the ring is hidden and the icon becomes opaque at once. The end
                // listener below still runs afterwards, so the state is still dispatched and the
                // symbol still animates.
                override fun onAnimationCancel(animation: Animator) {
                    fading = false
                    ringAlpha = DEGREES_0
                    iconAlpha = 255
                }

                override fun onAnimationRepeat(animation: Animator) { }
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) { }

                override fun onAnimationEnd(animation: Animator) {
                    fading = false
                    dispatchCallback()
                    symbolScaleAnimator.start()
                }

                override fun onAnimationCancel(animation: Animator) { }

                override fun onAnimationRepeat(animation: Animator) { }
            })
            addUpdateListener {
                val progress: Float = it.animatedValue as Float
                // At progress 0.5 the ring alpha is 127 and the icon alpha is 77 * 0.5 + 178 =
                // 216, so the pair cross-fades from 255/178 to 0/255.
                ringAlpha = (255 * progress).toInt()
                iconAlpha = (77 * (1.0f - progress) + 178).toInt()
                postInvalidate()
            }
        }
    }

    /**
     * Builds one arc whose midpoint stays at 180 degrees: a start of 110 + s and a sweep of 140 -
     * 2s give 110 + s + 70 - s = 180. With s = 0 the arc spans 110 to 250; with s = 60 it spans
     * 170 to 190.
     */
    private fun updateRingPath() {
        val now: Long = (System.currentTimeMillis() - startTime) % PERIOD
        if (now <= PERIOD) {
            val progress: Float = clampProgress(0.0f, 1.0f, now.toFloat() / PERIOD.toFloat())
            // At now = 300, progress 0.25 gives the eased 0.25 times 720 degrees, and the sweep
            // uses s = 300 / 600 = 0.5. At now = 900 the second half uses s = (900 - 600) / 600 =
            // 0.5 on the mirrored curve.
            rotationAngle = interpolator.getInterpolation(progress) * DEGREES_720
            if (now <= PERIOD / 2) {
                val s: Float = clampProgress(0.0f, 1.0f, now.toFloat() / (PERIOD / 2).toFloat())
                sweepOffset = angleForFirstHalf(s)
            } else {
                val s: Float = clampProgress(0.0f, 1.0f, (now - PERIOD / 2).toFloat() / (PERIOD / 2).toFloat())
                sweepOffset = angleForSecondHalf(s)
            }
        }

        path.reset()
        path.arcTo(rectF, DEGREES_110 + sweepOffset, DEGREES_140 - sweepOffset * 2)
    }

    /**
     * State 0 or a missing listener produces no call.
     */
    private fun dispatchCallback() {
        when (state) {
            1 -> callback?.onDetecting()
            2 -> callback?.onWarning()
            3 -> callback?.onSuccess()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var needsRedraw: Boolean = false
        // The ring and base icon are drawn only while rotating or fading. Once both flags are off,
        // only the warning or success symbol is drawn.
        if (rotating || fading) {
            paint.color = color
            if (rotating) {
                updateRingPath()
            }

            paint.alpha = ringAlpha
            canvas.save()
            // Centres the 15 unit ring box over the icon; for an icon 47 wide the offset is (47 -
            // 15) / 2 = 16, so the ring spans 16 to 31.
            canvas.translate((width - 15) / 2.0f, (height - 15) / 2.0f)
            canvas.rotate(rotationAngle, centerX, centerY)
            canvas.drawPath(path, paint)
            // A second copy turned half a turn gives two opposite arcs from one path and paint.
            canvas.rotate(DEGREES_180.toFloat(), centerX, centerY)
            canvas.drawPath(path, paint)
            canvas.restore()
            iconDrawable?.apply {
                alpha = iconAlpha
                setBounds(0, 0, width, height)
                draw(canvas)
            }

            // Only rotation requests the next frame here; a fade gets its redraws from
            // fadeAnimator's updates.
            needsRedraw = rotating
        }

        val warningIcon: Drawable? = warningDrawable
        if (warningIcon != null && state == 2) {
            canvas.save()
            canvas.scale(symbolScale, symbolScale, width / 2.0f, height / 2.0f)
            warningIcon.setBounds(0, 0, width, height)
            warningIcon.draw(canvas)
            canvas.restore()
        }

        // finishing lets the check appear while it is still growing, before state becomes 3.
        if (state == 3 || finishing) {
            canvas.save()
            canvas.scale(checkScale, checkScale, width / 2.0f, height / 2.0f)
            successDrawable?.apply {
                setBounds(0, 0, width, height)
                draw(canvas)
            }

            canvas.restore()
        }

        if (needsRedraw) {
            postInvalidate()
        }
    }

    /**
     * Ignores the parent's specs and always reports the base icon's intrinsic size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(width, height)
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops all state reports.
     */
    fun setCallback(callback: DetectStateListener?) {
        this.callback = callback
    }
}
