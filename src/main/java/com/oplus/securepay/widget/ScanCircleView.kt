/*
 * Draws a circular score arc with a spinning sweep-gradient stroke and keeps a companion
 * background ImageView in step with it. setScore either applies the score, palette and background
 * at once, or starts a sweep animator, a color blend toward the safe or risk palette, and a
 * background fade. An endless rotation animator spins the gradient until selfRotationContinue
 * turns false; the score animator does this when it starts, and the spin then eases to rest.
 * onDraw reads the shared rotation, sweepAngle and currentColors on every frame, and release
 * cancels the animators and drops the view references.
 */
package com.oplus.securepay.widget

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import anim.ScanInterpolator
import com.oplus.securepay.util.SecurePayLog
import com.oplus.securepay.R

class ScanCircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : View(context, attrs) {
    companion object {
        /**
         * Time for one full 360-degree turn of the gradient, and the upper bound for the
         * ease-to-rest duration.
         */
        private const val ROTATE_DURATION = 5000L
        private const val TAG = "ScanCircleView"
    }

    var bgView: ImageView? = null
    var waveView: ScanCircleWaveView? = null
    private var rotation: Float = 0f
    private var startAngle: Float = 0f
    private var rotateAnimator: ValueAnimator? = null
    private var sweepAnimator: ValueAnimator? = null
    private var colorTransitionAnimator: ValueAnimator? = null
    private var bgAnimator: ValueAnimator? = null
    private var colorAnimator: ValueAnimator? = null
    private var scoreAnimator: ValueAnimator? = null
    private var score = 0
    /**
     * Starts at 1 rather than 0: the init call setScore(0, animate = false) leaves it alone
     * because the score is unchanged, so the view first shows a 1-degree arc.
     */
    private var sweepAngle: Float = 1f
    /**
     * Each real change restarts rotation handling: true starts a new endless spin, and false eases
     * the current spin to rest.
     */
    var selfRotationContinue: Boolean = true
        set(value: Boolean) {
            if (value == field) return
            field = value
            startRotation()
        }
    private var unsafeBgResId = R.drawable.lib_securepay_arc_bg_unsafe
    private var riskBgResId = R.drawable.lib_securepay_arc_bg_risk
    private var safe = true
    var onScoreChangeListener: (score: Int) -> Unit = {}
    var onScoreAnimEndListener: (score: Int) -> Unit = {}

    private var strokeWidth = 0
    /**
     * The safe and risk palettes must have the same length as currentColors, because the color
     * blend and fillSweepColors copy them index by index.
     */
    private lateinit var safeColors: IntArray
    private lateinit var riskColors: IntArray
    /**
     * The palette that onDraw actually uses; animators write into it in place.
     */
    private lateinit var currentColors: IntArray
    private lateinit var arcPaint: Paint
    private lateinit var canvasMatrix: Matrix
    private lateinit var shaderMatrix: Matrix
    private lateinit var fillPaint: Paint

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ScanCircleViewAttr).let {
            unsafeBgResId = it.getResourceId(R.styleable.ScanCircleViewAttr_arc_bg_unsafe, R.drawable.lib_securepay_arc_bg_unsafe)
            riskBgResId = it.getResourceId(R.styleable.ScanCircleViewAttr_arc_bg_risk, R.drawable.lib_securepay_arc_bg_risk)
            strokeWidth = it.getDimensionPixelSize(R.styleable.ScanCircleViewAttr_arc_stroke_width, 0)
            it.recycle()
        }

        safeColors = intArrayOf(
            context.getColor(R.color.pay_security_arc_hot_dark), context.getColor(R.color.pay_security_arc_cold_deep),
            context.getColor(R.color.pay_security_arc_cold), context.getColor(R.color.pay_security_arc_cold), context.getColor(R.color.pay_security_arc_cold),
            context.getColor(R.color.pay_security_arc_cold_deep), context.getColor(R.color.pay_security_arc_hot_dark), context.getColor(R.color.pay_security_arc_hot_dark),
        )
        riskColors = intArrayOf(
            context.getColor(R.color.pay_security_arc_dark_red), context.getColor(R.color.pay_security_arc_bright_red),
            context.getColor(R.color.pay_security_arc_deep_red), context.getColor(R.color.pay_security_arc_deep_red), context.getColor(R.color.pay_security_arc_deep_red),
            context.getColor(R.color.pay_security_arc_bright_red), context.getColor(R.color.pay_security_arc_dark_red), context.getColor(R.color.pay_security_arc_dark_red),
        )
        currentColors = IntArray(safeColors.size)

        arcPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = this@ScanCircleView.strokeWidth.toFloat()
        }
        canvasMatrix = Matrix()
        shaderMatrix = Matrix()

        fillPaint = Paint().apply {
            isAntiAlias = true
            color = safeColors[0]
        }

        // Applies the starting score of 0 without animation, which also sets the background
        // drawable and fills currentColors from the palette for the current safe flag.
        setScore(score, animate = false)
        startRotation()
    }

    private fun scoreToAngle(score: Int): Float {
        // Maps 0..100 to 0..360 degrees and clamps the result, so 75 gives 270 and 150 gives 360.
        return (score * 360f / 100).coerceAtMost(360f).coerceAtLeast(0f)
    }

    private fun angleToScore(angle: Float): Int {
        // Truncates rather than rounds, so 359 degrees gives 99 and only a full 360 gives 100.
        return (angle * 100 / 360.0f).toInt().coerceAtMost(100).coerceAtLeast(0)
    }

    /**
     * Fades the background out and back in, swapping the drawable once the fade starts rising again.
     */
    private fun changeBackgroundIfNeeded(wasRed: Boolean, targetIsRed: Boolean) {
        // Only a change between red and not red triggers a fade; otherwise nothing happens and the
        // current drawable stays.
        if (wasRed != targetIsRed) {
            SecurePayLog.debugTagged(TAG, "[changeBackgroundIfNeed] targetIsRed=$targetIsRed")
            val d = if (targetIsRed)
                ResourcesCompat.getDrawable(resources, riskBgResId, context.theme)
            else
                ResourcesCompat.getDrawable(resources, unsafeBgResId, context.theme)
            // Cancels any earlier fade so that two animators never write bgView.alpha at the same
            // time.
            bgAnimator?.apply {
                cancel()
                removeAllUpdateListeners()
                removeAllListeners()
            }

            var bgChanged = false
            bgAnimator = ValueAnimator.ofFloat(1f, 0.3f, 1f).apply {
                duration = 600
                interpolator = ScanInterpolator()
                startDelay = 300
                // Tracks the falling alpha; the first update whose value is not below it swaps the
                // drawable, and bgChanged keeps the swap to a single time.
                var lastAlpha = 1f
                addUpdateListener {
                    val value = it.animatedValue as Float
                    if (value < lastAlpha) {
                        lastAlpha = value
                    } else if (!bgChanged) {
                        bgChanged = true
                        bgView?.setImageDrawable(d)
                    }
                    bgView?.alpha = value
                }
                post { start() }
            }
        }
    }

    private fun createColorAnimator(isRed: Boolean): ValueAnimator {
        colorAnimator?.apply {
            cancel()
            removeAllUpdateListeners()
        }
        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 600
            interpolator = ScanInterpolator()
            startDelay = 300
            colorTransitionAnimator = this
            val targetColor = if (isRed) riskColors else safeColors
            // Snapshots the starting colors so that each frame blends from fixed start values;
            // blending from currentColors, which this listener overwrites, would compound the
            // steps.
            val curColor = currentColors.copyOf()
            val evaluator = ArgbEvaluator()
            addUpdateListener {
                val value = it.animatedValue as Float
                for (i in curColor.indices) {
                    currentColors[i] = evaluator.evaluate(value, curColor[i], targetColor[i]) as Int
                }
                postInvalidate()
            }
            post { start() }
        }
    }

    private fun createScoreAnimator(from: Float, to: Float, targetScore: Int): ValueAnimator {
        scoreAnimator?.apply {
            cancel()
            removeAllUpdateListeners()
            removeAllListeners()
        }

        // Sweeps from the current sweepAngle rather than from zero, so a new score continues from
        // the arc's present position.
        return ValueAnimator.ofFloat(from, to).apply {
            duration = 2000
            interpolator = ScanInterpolator()
            startDelay = 0
            sweepAnimator = this

            addUpdateListener {
                sweepAngle = it.animatedValue as Float
                // Reports the animated score, for example angle 180 gives 50, on each frame to
                // onScoreChangeListener.
                val sc = angleToScore(sweepAngle)
                onScoreChangeListener(sc)
                postInvalidate()
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                // The end and cancel callbacks both report the final target score, so a listener
                // hears the target even if a newer setScore cancels this animation.
                override fun onAnimationEnd(animation: Animator) {
                    onScoreAnimEndListener(targetScore)
                }

                override fun onAnimationCancel(animation: Animator) {
                    onScoreAnimEndListener(targetScore)
                }

                override fun onAnimationStart(animation: Animator) {
                    // Stopping self rotation here makes the spin settle while the arc sweeps.
                    selfRotationContinue = false
                }
            })

            post { start() }
        }
    }

    private fun setScoreNoAnimation(isRed: Boolean) {
        if (isRed) {
            bgView?.setImageDrawable(ResourcesCompat.getDrawable(resources, riskBgResId, context.theme))
            fillSweepColors(riskColors)
        } else {
            bgView?.setImageDrawable(ResourcesCompat.getDrawable(resources, unsafeBgResId, context.theme))
            fillSweepColors(safeColors)
        }
        postInvalidate()
    }

    private fun fillSweepColors(colors: IntArray) {
        // Copies in place so currentColors keeps its length and identity; a palette of a different
        // size throws.
        if (currentColors.size != colors.size) throw IllegalArgumentException("fillSweepColors, argument size ${colors.size} not equal to $currentColors")
        colors.forEachIndexed { i, c ->
            currentColors[i] = c
        }
    }

    /**
     * set arcview score.
     * @param score Int
     * @param animate Boolean
     * @param isRed Boolean
     */
    fun setScore(score: Int, animate: Boolean = true, isRed: Boolean = !safe) {
        val currentScore = this.score
        // The path without animation always updates the colors and background, but it recomputes
        // the sweep only when the score actually changes.
        if (!animate) {
            this.score = score
            if (currentScore != score) sweepAngle = scoreToAngle(score)
            setScoreNoAnimation(isRed)
        } else if (currentScore == score) {
            SecurePayLog.debugTagged(TAG, "[setScore] $score not change, skip")
            // Even an unchanged score still stops the spin, so a repeat request settles the
            // rotation.
            selfRotationContinue = false
        } else {
            this.score = score

            val sa = sweepAngle
            val target = scoreToAngle(score)

            scoreAnimator = createScoreAnimator(sa, target, score)

            // Safe equal to isRed means the palette must switch, for example when safe is true and
            // isRed is true, so only then is a color blend started.
            if (safe == isRed) {
                colorAnimator = createColorAnimator(isRed)
            }
            SecurePayLog.debugTagged(TAG, "[setScore] cur=$currentScore,target=$score, isRed=$isRed")
            // Must run before safe is updated, because it compares the previous redness, !safe,
            // with the target.
            changeBackgroundIfNeeded(!safe, isRed)
            safe = !isRed
        }
    }

    /**
     * start self rotation animation, or rest when selfRotationContinue is false.
     */
    private fun startRotation() {
        if (selfRotationContinue) {
            val valueAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
                duration = ROTATE_DURATION
                addUpdateListener {
                    rotation = it.animatedValue as Float
                    postInvalidate()
                }
                interpolator = LinearInterpolator()
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
            }
            rotateAnimator = valueAnimator
            valueAnimator.start()
        } else {
            val restValueAnimator = ValueAnimator.ofFloat(rotation, 360f)
            // The remaining fraction of a turn scales the duration, so rotation 270 gives 5000 ×
            // 90 / 360 = 1250 ms; the result is then clamped to 500..5000 ms, so rotation 340
            // (about 277 ms) becomes 500 ms.
            restValueAnimator.duration = (ROTATE_DURATION * ((360 - rotation) / 360f)).toLong()
            if (restValueAnimator.duration < 500) restValueAnimator.duration = 500
            else if (restValueAnimator.duration > ROTATE_DURATION) restValueAnimator.duration = ROTATE_DURATION
            restValueAnimator.addUpdateListener {
                rotation = it.animatedValue as Float
                postInvalidate()
            }
            restValueAnimator.interpolator = PathInterpolator(0.17F, 0.17F, 0.1F, 0.1F)

            restValueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {
                    // The endless spin is cancelled only once the rest animator starts, and the
                    // rest animator takes its slot, so release() can still cancel it.
                    rotateAnimator?.apply {
                        cancel()
                        removeAllUpdateListeners()
                        removeAllListeners()
                    }
                    rotateAnimator = restValueAnimator
                }
            })
            restValueAnimator.start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvasMatrix.reset()
        val centerX = width / 2
        val centerY = height / 2
        // Rotating the canvas 90 degrees about the center moves angle 0 from the 3 o'clock
        // position to the bottom of the circle.
        canvasMatrix.setRotate(90f, centerX.toFloat(), centerY.toFloat())
        // Null positions spread the eight colors evenly around the circle; the first and last
        // entries of each palette match, so the seam at 0/360 degrees does not show.
        val sweepGradient = SweepGradient(centerX.toFloat(), centerY.toFloat(), currentColors, null)
        shaderMatrix.apply {
            // Only the shader rotates, so the gradient spins while the arc's start and sweep stay
            // fixed.
            setRotate(rotation, centerX.toFloat(), centerY.toFloat())
        }
        sweepGradient.setLocalMatrix(shaderMatrix)
        arcPaint.apply {
            shader = sweepGradient
        }

        canvas.apply {
            setMatrix(canvasMatrix)
            // Insets the bounds by half the stroke width, using integer halving (a stroke of 9
            // gives an inset of 4), so the stroke stays inside the view.
            drawArc(
                strokeWidth / 2 + 0f, strokeWidth / 2 + 0f,
                this@ScanCircleView.width.toFloat() - strokeWidth / 2, this@ScanCircleView.height.toFloat() - strokeWidth / 2,
                startAngle, sweepAngle, false, arcPaint
            )
        }
    }

    /**
     * change arcview background.
     * @param isSafe Boolean
     * @param force Boolean
     */
    fun setSafe(isSafe: Boolean, force: Boolean) {
        // Only changes the flag; without force, the colors and background update on the next
        // animated setScore, whose default isRed reads this flag.
        if (safe == isSafe) return
        safe = isSafe
        SecurePayLog.debugTagged(TAG, "[setSafe] isSafe=$isSafe, safe=$isSafe, force=$force")
        if (force) setScoreNoAnimation(!safe)
    }

    fun release() {
        SecurePayLog.debugTagged(TAG, "release")
        shaderMatrix.reset()
        // Listeners are removed before cancelling, so cancelling the sweep animator here does not
        // fire onScoreAnimEndListener.
        rotateAnimator?.apply {
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }

        colorTransitionAnimator?.apply {
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }

        sweepAnimator?.apply {
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }
        bgView = null
        waveView = null
    }
}
