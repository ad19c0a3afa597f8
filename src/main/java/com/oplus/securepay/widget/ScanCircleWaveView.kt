/*
 * Draws a pulsing ripple in which copies of one center bitmap grow outward from the view's center
 * and fade, a new one starting about every second. A main-looper Handler drives the loop: each
 * loop message calls newNormalWave, which builds a CircleAnimator and adds it to the animators
 * list. Its value animators write the wave's scale and paint alpha. Separately, doFrame reposts
 * itself on the Choreographer and invalidates each frame, and onDraw paints every listed wave.
 * setWaveLooping(false) lets one final, shorter wave play, whose end calls stopAllWaves, and
 * release tears everything down.
 */
package com.oplus.securepay.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Choreographer
import android.view.View
import app.securepay.main.DrawableIds
import app.securepay.main.StyleableIds
import com.oplus.securepay.util.SecurePayLog
import com.coui.appcompat.animation.COUIMoveEaseInterpolator
import com.coui.appcompat.animation.COUIOutEaseInterpolator
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 描述 : 扫描界面中漂浮的波纹效果
 */
class ScanCircleWaveView(context: Context?, attrs: AttributeSet?) :
    View(context, attrs), Choreographer.FrameCallback{

    /**
     * 是否不再需要了
     */
    private var released = false

    /**
     * 是否停止了
     */
    private var stopped = false

    /**
     * 是否是状态异常的红色
     */
    private var colorRed = false

    /**
     * 波纹是否是循环状态
     */
    private var waveLooping = false

    /**
     * 波纹开始的时间
     */
    private var startTime: Long = 0

    /**
     * 波纹中心区域图案的资源id，平时的状态
     */
    private var normalResId = DrawableIds.scanWaveNormal
    /**
     * 波纹中心区域图案的资源id，状态异常时的红色
     */
    private var redResId = DrawableIds.scanWaveRed

    /**
     * 波纹中心区域平时状态下的图案
     */
    private val normalBitmap: Bitmap

    /**
     * 波纹中心区域状态异常时的红色
     */
    private val redBitmap: Bitmap

    private var matrix: Matrix

    private var paint: Paint

    private val rect: RectF

    private val handler: Handler

    /**
     * Supplies empty start, cancel and repeat callbacks, so the anonymous listener in
     * newNormalWave only has to write onAnimationEnd, which stays abstract.
     */
    private abstract class SimpleAnimatorListener: Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

    }

    /**
     * Live waves in start order, oldest first: newNormalWave appends, the end listener removes
     * from the head, and onDraw iterates it on every frame. Because the list is copy-on-write, a
     * removal during drawing leaves the running forEach on its snapshot.
     */
    private val animators: CopyOnWriteArrayList<CircleAnimator>

    /**
     * Message what-code for the wave loop; the stop case in handleMessage uses the literal 5.
     */
    private val messageLoop = 2

    /**
     * Set by setWaveLooping(false) and cleared by stopAllWaves or setWaveLooping(true). While it
     * is true, the next loop message builds one final wave and schedules no further message. It is
     * created on first access through WillBeEndInitializer and starts false.
     */
    private val willBeEnd: AtomicBoolean by lazy(WillBeEndInitializer.Instance)

    private var scaleX = 1f
    private var scaleY = 1f

    init {
        // 读取属性
        context?.obtainStyledAttributes(attrs, StyleableIds.scanCircleWaveView)?.apply {
            // 背景图片
            normalResId = getResourceId(StyleableIds.scanCircleWaveViewNormalSrc, DrawableIds.scanWaveNormal)
            redResId = getResourceId(StyleableIds.scanCircleWaveViewRedSrc, DrawableIds.scanWaveRed)
        }?.recycle()
        // Both bitmaps are decoded once and reused for every wave and frame. If
        // obtainStyledAttributes was skipped, the default drawable ids set on the fields are used.
        normalBitmap = BitmapFactory.decodeResource(resources, normalResId)
        redBitmap = BitmapFactory.decodeResource(resources, redResId)

        matrix = Matrix()
        paint = Paint().apply {
            // 去锯齿
            isAntiAlias = true
        }

        rect = RectF()

        animators = CopyOnWriteArrayList()

        // Runs on the main looper, so loop messages, wave creation and drawing share one thread.
        // Returning true marks each message as handled.
        handler = Handler(Looper.getMainLooper(), {
            handleMessage(it)
            true
        })

        // waveLooping starts false, so this call passes the same-value guard. It starts the loop
        // at construction by posting the first frame callback and an immediate loop message.
        setWaveLooping(true)
    }

    /**
     * Builds a wave whose AnimatorSet is not yet started. A normal wave scales from 0.9 to 1.3
     * over 2000 ms, while its alpha falls from 255 to 51 (255 × 0.2) during the last 600 ms (1400
     * + 600 = 2000), so both end together. A final wave scales only to about 1.1 over 1700 ms and
     * keeps full alpha.
     */
    private fun createCircleAnimator(willBeEnd: Boolean): CircleAnimator {
        val animatorSet = AnimatorSet()
        val circlePaint = Paint().apply {

            isAntiAlias = true
        }
        val scaledRectF = RectF()
        val circleAnimator = CircleAnimator(animatorSet, circlePaint, scaledRectF, colorRed, 0, willBeEnd)

        // 缩放动画
        val animatorScale = ValueAnimator.ofFloat(0.9f, if (willBeEnd) 1.0999999f else 1.3f).apply {
            duration = 2000
            if (willBeEnd) {
                duration = 1700
            }
            interpolator = COUIMoveEaseInterpolator()
            startDelay = 0
            addUpdateListener {
                val animatedValue = it.animatedValue as Float
                // Only stores the value; the view repaints it on the next Choreographer frame, not
                // from this listener.
                circleAnimator.scale = animatedValue
            }
        }

        if (!willBeEnd) {
            val animatorAlpha = ValueAnimator.ofFloat(1f, 0.2f).apply {
                duration = 600
                interpolator = COUIOutEaseInterpolator()
                startDelay = 1400
                addUpdateListener {
                    val animatedValue = it.animatedValue as Float
                    circlePaint.alpha = (255 * animatedValue).toInt()
                }
            }
            animatorSet.playTogether(animatorScale, animatorAlpha)
        } else {
            animatorSet.play(animatorScale)
        }
        return circleAnimator
    }

    /**
     * 绘制对应scaleTemp缩放的bitmap
     * @param bitmap 要绘制的bitmap
     * @param canvas 画布
     * @param scaleTemp 缩放比例
     * @param scaledRf RectF，重用，减少新建对象
     * @param paint Paint，重用，减少新建对象
     */
    private fun drawScaledBitmap(
        bitmap: Bitmap, canvas: Canvas?, scaleTemp: Float,
        scaledRf: RectF, paint: Paint
    ) {
        // 这里使用缩放的目标图片中心点的坐标位置来绘制
        val fw = bitmap.width * scaleTemp
        val fh = bitmap.height * scaleTemp

        // Centers the scaled size in the view; width / 2 is integer division. Example: a 200×200
        // bitmap at scale 1.3 in a view 401 wide gives fw 260, left = 200 − 130 = 70 and right
        // 330.
        val left = width / 2 - fw / 2f
        val top = height / 2 - fh / 2f
        val right = left + fw
        val bottom = top + fh

        scaledRf.set(left, top, right, bottom)
        // 绘制在上方
        canvas?.drawBitmap(bitmap, null, scaledRf, paint)
    }

    /**
     * Supplies the initial value for the lazy willBeEnd delegate; lazy calls the shared Instance
     * once.
     */
    private class WillBeEndInitializer: Function0<AtomicBoolean> {
        override fun invoke(): AtomicBoolean {
            return AtomicBoolean(false)
        }
        companion object {
            val Instance = WillBeEndInitializer()
        }
    }

    /**
     * Per-wave state: the AnimatorSet that drives it, the Paint whose alpha the fade changes, a
     * RectF reused as the draw target, and the current scale. colorRed is stored here, but onDraw
     * picks the bitmap from the view's own flag.
     */
    private class CircleAnimator (val animatorSet: AnimatorSet,
                                  val paint: Paint,
                                  val scaledRectF: RectF,
                                  val colorRed: Boolean,
                                  var startTime: Long,
                                  val willBeEnd: Boolean) {

        @Volatile
        private var baseScale = 1f


        /**
         * Written by the scale animator's update listener and read by onDraw; it stays 1 until the
         * first update.
         */
        @Volatile
        var scale: Float = 1f

        init {
            SecurePayLog.debugTagged("ScanCircleWaveView", "CircleAnimator $willBeEnd")
        }

        /**
         * Compares the six constructor properties and ignores scale and baseScale.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CircleAnimator) return false

            if (animatorSet != other.animatorSet) return false
            if (paint != other.paint) return false
            if (scaledRectF != other.scaledRectF) return false
            if (colorRed != other.colorRed) return false
            if (startTime != other.startTime) return false
            if (willBeEnd != other.willBeEnd) return false

            return true
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }

        override fun toString(): String {
            return "CircleAnimator(animatorSet=$animatorSet, paint=$paint, scaledRectF=$scaledRectF, colorRed=$colorRed, startTime=$startTime, willBeEnd=$willBeEnd)"
        }
    }

    /**
     * 新建并开始一个波纹动画
     *
     */
    private fun newNormalWave() {
        SecurePayLog.debugTagged(
            "ScanCircleWaveView",
            "[newNormalWave] stopped=$stopped"
        )
        // The flag is read once here, so a wave keeps the normal or final shape it was built with
        // even if setWaveLooping changes later.
        val circleAnimator = createCircleAnimator(willBeEnd.get())
        animators.add(circleAnimator)

        circleAnimator.animatorSet.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationStart(animator: Animator, isReverse: Boolean) {
                super.onAnimationStart(animator, isReverse)
                // Writes the view's startTime, not the CircleAnimator's, which stays 0.
                startTime = currentUptime()
            }

            override fun onAnimationEnd(animation: Animator) {
                // With more than two waves in the list, listeners are stripped from the entry
                // removeFirstOrNull returns, so it fires no further callbacks.
                if (animators.size > 2) {
                    SecurePayLog.debugTagged(
                        "ScanCircleWaveView",
                        "newNormalWave onAnimationEnd ${animators.size}"
                    )
                    // 把所有Listener都删除掉，没用了
                    val animator = animators.removeFirstOrNull()
                    // The head is the oldest wave, because waves are appended in start order.
                    // While the list holds two or fewer, a finished wave is kept and still drawn
                    // at its final scale and alpha.
                    animator?.animatorSet?.apply {
                        // 删除AnimatorSet的Listener
                        removeAllListeners()
                        // 删除子Animator的Listener
                        childAnimations?.forEach {
                            it.removeAllListeners()
                        }
                    }
                }

                // Only a final wave stops the loop; its end pauses the remaining animators and
                // removes the frame callback.
                if (circleAnimator.willBeEnd) {
                    stopAllWaves()
                }
            }
        })
        circleAnimator.animatorSet.start()
        SecurePayLog.debugTagged(
            "ScanCircleWaveView",
            "[newNormalWave], start, will end ${willBeEnd}"
        )
    }

    /**
     * 处理动画的Handler消息
     */
    private fun handleMessage(msg: Message?) {
        if (msg == null) {
            return
        }
        when (msg.what) {
            // 每秒产生一个新的波纹动画
            messageLoop -> {
                SecurePayLog.debugTagged(
                    "ScanCircleWaveView",
                    "[handleMessage] MESSAGE_LOOP cur animator count ${animators.size}, end ${willBeEnd.get()}"
                )
                // A final wave gets no follow-up message, so the loop ends after it. Otherwise a
                // wave starts every 1000 ms, and since each lasts 2000 ms, about two overlap.
                if (willBeEnd.get()) {
                    newNormalWave()
                } else {
                    newNormalWave()
                    handler.sendEmptyMessageDelayed(messageLoop, 1000L)
                }
            }
            // 停止循环轮播
            5 -> {
                SecurePayLog.debugTagged(
                    "ScanCircleWaveView",
                    "[handleMessage] MESSAGE_STOP_LOOP cur animator count ${animators.size}, end ${willBeEnd.get()}"
                )
                stopAllWaves()
            }
        }
    }

    /**
     * 停止所有的动画
     */
    private fun stopAllWaves() {
        SecurePayLog.debugTagged(
            "ScanCircleWaveView",
            "[stopAll]"
        )
        // Makes the next doFrame invalidate once more and then not repost.
        stopped = true
        willBeEnd.set(false)
        Choreographer.getInstance().removeFrameCallback(this)
        handler.removeMessages(messageLoop)
        // Pausing instead of cancelling keeps each wave in the list at its current scale and
        // alpha, so the last picture stays on screen.
        for (animator in animators) {
            animator.animatorSet.pause()
        }
    }

    /**
     * 获取当前时间戳
     */
    private fun currentUptime(): Long {
        return SystemClock.uptimeMillis()
    }

    /**
     * Reposting while running gives one invalidate per display frame, so onDraw follows the
     * animators. Once stopped, the callback removes itself after a last invalidate.
     */
    override fun doFrame(frameTimeNanos: Long) {
        if (stopped) {
            Choreographer.getInstance().removeFrameCallback(this)
            invalidate()
        }
        else {
            Choreographer.getInstance().postFrameCallback(this)
            invalidate()
        }
    }

    fun release() {
        SecurePayLog.debugTagged(
            "ScanCircleWaveView",
            "release"
        )
        released = true
        Choreographer.getInstance().removeFrameCallback(this)
        handler.removeMessages(messageLoop)
        // Passing null clears every pending message and callback, including the stop message 5.
        handler.removeCallbacksAndMessages(null)
        // Listeners are removed before cancel because cancelling an AnimatorSet calls
        // onAnimationEnd. Otherwise teardown would remove list entries or call stopAllWaves.
        for (animator in animators) {
            // 删除AnimatorSet的Listener
            animator.animatorSet.removeAllListeners()
            // 删除子Animator的Listener
            animator.animatorSet.childAnimations?.forEach {
                it.removeAllListeners()
            }
            animator.animatorSet.cancel()
        }
        animators.clear()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // After release, willNotDraw lets later frames skip onDraw; nothing resets released.
        if (released) {
            Choreographer.getInstance().removeFrameCallback(this)
            setWillNotDraw(true)
        } else {
            // Draws in list order, so newer, smaller waves are painted over older, larger ones.
            animators.forEach {
                drawScaledBitmap(
                    if (colorRed) redBitmap else normalBitmap,
                    canvas, it.scale, it.scaledRectF, it.paint
                )
            }
        }
    }

    /**
     * Swaps the bitmap for every wave, including running ones, on the next draw.
     */
    fun setColorRed(b: Boolean) {
        colorRed = b
        invalidate()
    }

    /**
     * Turning looping on discards all existing waves and restarts from scratch. Turning it off
     * stops nothing at once, but marks the next loop message to build a final wave.
     */
    fun setWaveLooping(looping: Boolean) {
        if (looping == waveLooping) {
            SecurePayLog.debugTagged("ScanCircleWaveView", "[setWaveLooping] same value $looping")
            return
        }
        waveLooping = looping
        if (looping) {
            willBeEnd.set(false)
            stopped = false
            handler.removeMessages(messageLoop)
            for (animator in animators) {
                // As in release, listeners go before cancel, so cancelled waves do not reach
                // stopAllWaves.
                animator.animatorSet.removeAllListeners()
                animator.animatorSet.cancel()
            }
            animators.clear()
            Choreographer.getInstance().postFrameCallback(this@ScanCircleWaveView)
            // Queues the first wave immediately rather than after 1000 ms.
            handler.sendEmptyMessage(messageLoop)
            SecurePayLog.debugTagged("ScanCircleWaveView", "[setWaveLooping] running start")
        } else {
            willBeEnd.set(true)
        }
    }
}
