/*
 * Drives the scan header animation: a circle view shows a rising score, and once the score reaches
 * 100 the container holding the circle is moved and scaled onto the completion icon while the
 * root's vertical margins shrink to zero. Callers send progress through updateScanPercent and
 * setScanFinish, and the verdict through setSafe. The circle's end callback starts
 * playMoveAnimation, whose listener marks the state FINISH and reapplies the final transform.
 * Listeners added by addLayoutListeners wait until both the moving container and the icon have
 * laid out, then restart a running move or reapply the finished one. Delayed colour updates and
 * refreshes run on a main-thread handler that release clears.
 */
package com.oplus.securepay.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceViewHolder
import app.risk.ui.DimensionListener
import app.securepay.main.DimenIds2
import app.securepay.main.SecurePayMainFragment.RiskListener
import app.securepay.main.ViewIds
import com.oplus.securepay.util.SecurePayLog
import anim.ScanInterpolator
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 扫描动画视图委托类
 *
 * 负责管理扫描过程中的圆形视图、文本更新、完成状态显示以及移动动画。
 * 处理配置变更、安全状态变化和动画播放。
 *
 * @param context 上下文，用于获取资源
 * @param holder 主扫描界面的视图持有者，用于访问UI组件
 */
class ScanAnimationViewDelegate(private val context: Context, holder: PreferenceViewHolder) {

    // 安全状态变化监听器
    private var safeChangeListener: RiskListener? = null

    // 结果监听器，用于通知扫描维度变化
    private var resultListener: DimensionListener? = null

    // 当前扫描是否安全
    private var safe = true

    // 扫描是否已完成
    private var scanFinished = false

    // 当前扫描状态
    private var scanState: ScanState = ScanState.DEFAULT

    // 延迟原子标志位，用于跟踪动画状态
    private val animatingFlagLazy = lazy { AtomicBoolean(false) }

    // 动画集合，管理移动动画的过程
    private var animatorSet: AnimatorSet? = null

    // 核心视图引用
    private var scanCircleView: ScanCircleView? = null
    private var waveView: ScanCircleWaveView? = null

    // 背景视图
    private var bgView: ImageView? = null

    // 动态变化的视图（完成状态容器、文本、完成图标、移动视图）
    private var completeContainer: ViewGroup? = null
    private var scoreText: TextView? = null
    private var completeView: View? = null
    private var moveView: ConstraintLayout? = null
    private var rootView: ConstraintLayout? = null

    /**
     * Root margins at full size, in pixels; applyScaleMargins multiplies them by a ratio that
     * falls from 1 to 0 as the container shrinks.
     */
    private var marginTopPx = 0
    private var marginBottomPx = 0

    // 扫描百分比
    private var scorePercent = 0

    // 主线程Handler，用于延迟任务
    private val handler = Handler(Looper.getMainLooper())

    // Runnable用于延迟刷新过渡
    private val refreshAction = Runnable {
        // Runs with delay set to false, so a queued refresh either goes ahead because both flags
        // are set, or does nothing; it never schedules itself again.
        refreshTransitions(false)
    }

    init {
        SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","init")
        // 在初始化时获取所有需要的View
        scanCircleView = holder.findViewById(ViewIds.scanCircleView) as ScanCircleView
        waveView = holder.findViewById(ViewIds.scanCircleWaveView) as ScanCircleWaveView
        bgView = holder.findViewById(ViewIds.scanCircleBg) as ImageView
        completeContainer = holder.findViewById(ViewIds.completeContainer) as ViewGroup
        scoreText = holder.findViewById(ViewIds.scoreText) as TextView
        completeView = holder.findViewById(ViewIds.scanCompleteIg) as View
        moveView = holder.findViewById(ViewIds.scanAnimView) as ConstraintLayout
        // The item view is the root whose top and bottom margins are animated, so its layout
        // params must be MarginLayoutParams for that step to apply.
        rootView = holder.itemView as ConstraintLayout
        marginTopPx = context.resources.getDimensionPixelSize(DimenIds2.scanMarginTop)
        marginBottomPx = context.resources.getDimensionPixelSize(DimenIds2.scanMarginBottom)

        scanCircleView?.apply {
            // 设置得分变化监听器，更新文本显示
            onScoreChangeListener = { score ->
                scoreText?.let {
                    // Formats with the default locale, so %d uses that locale's digits.
                    it.text = String.format(Locale.getDefault(), "%1\$d", score)
                }
            }
            // The this@ qualifier reads the delegate's own field; inside apply, the unqualified
            // name on the left resolves to the circle view's receiver first.
            bgView = this@ScanAnimationViewDelegate.bgView
            waveView = this@ScanAnimationViewDelegate.waveView
            // 设置得分动画结束监听器
            onScoreAnimEndListener = { score ->
                if (score == 100) {
                    playMoveAnimation()
                    waveView?.setWaveLooping(false)
                    scanCircleView?.selfRotationContinue = false
                    // Indices 2 and 3 are translation distances, and these are what the dimension
                    // listener receives; a null transform reports 0 for both.
                    val transform = computeTransform()
                    SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","onScoreAnimEndListener w=${transform?.get(2) ?: 0f}, h=${transform?.get(3) ?: 0f}")
                    resultListener?.onDimensionChanged(transform?.get(2) ?: 0f, transform?.get(3) ?: 0f)
                }
            }
            // Starts the circle at 0 without animating, before any progress arrives.
            setScore(0, false)
        }
        // 初始化波纹视图，设置循环模式
        waveView?.run {
            setWaveLooping(true)  // 启用波纹循环
        }
    }

    /**
     * 播放移动动画
     * 动画包括平移、缩放和颜色变化，完成后更新状态并处理延迟操作
     */
    private fun playMoveAnimation() {
        // The container and a computable transform are both needed; if either is missing the move
        // is skipped and the animating flag stays as it was.
        val view = moveView ?: return
        // 计算变换参数（缩放和平移距离）
        val transform = computeTransform() ?: return
        getAnimatingFlagValue().set(true)

        // Example: a container 400 px wide and an icon 100 px wide give a scale of 0.25, so the
        // container ends at a quarter of its size.
        val scaleX = transform[0]
        val scaleY = transform[1]
        val translationX = transform[2]
        val translationY = transform[3]

        SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","playMoveAnim scaleX=$scaleX, scaleY=$scaleY, translationX=$translationX, translationY=$translationY")

        // X轴平移动画
        val translationAnimX = ObjectAnimator.ofFloat(
            view,
            "translationX",
            view.translationX,
            -translationX
        )
        // Y轴平移动画
        val translationAnimY = ObjectAnimator.ofFloat(
            view,
            "translationY",
            view.translationY,
            -translationY
        )

        // X轴缩放动画
        val scaleAnimX = ObjectAnimator.ofFloat(view, "scaleX", view.scaleX, scaleX)
        // Y轴缩放动画
        val scaleAnimY = ObjectAnimator.ofFloat(view, "scaleY", view.scaleY, scaleY)
        // Only the X scale animator drives the margins, which is enough because computeTransform
        // returns the same width ratio for both axes.
        scaleAnimX.addUpdateListener { animation -> applyScaleMargins(scaleX, animation) }

        // 组合动画集合
        animatorSet = AnimatorSet().apply {
            // Together with startDelay, the visible move runs for 600 ms after a 1000 ms wait.
            duration = 600  // 动画持续时间
            interpolator = ScanInterpolator()  // 自定义插值器
            playTogether(translationAnimX, translationAnimY, scaleAnimX, scaleAnimY)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Posted through the handler so release can drop it; safe and scanFinished are
                    // read when it runs, not when it is posted.
                    handler.postDelayed({ updateColors() }, 1000)  // 延迟1000ms更新颜色
                }

                override fun onAnimationEnd(animation: Animator) {
                    getAnimatingFlagValue().set(false)
                    animatorSet = null
                    SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","playMoveAnim onAnimationEnd")
                    // On the animated path, FINISH is set here, after the move ends. From then on
                    // setSafe repaints at once and refreshTransitions reapplies the transform on
                    // later layouts.
                    setScanState(ScanState.FINISH)
                    // Recomputes the transform from the current bounds, so the final position
                    // still matches if sizes changed while the animation ran.
                    resetTransitions()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            startDelay = 1000
        }
        animatorSet?.start()
    }

    /**
     * 应用缩放过程中的边距调整
     * @param scaleX X轴缩放比例
     * @param animation 属性动画值
     */
    private fun applyScaleMargins(scaleX: Float, animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        // Maps the animated scale to a 0..1 ratio. With a target of 0.25 and a start of 1, the
        // ratio is 1 at the start, 0.5 when the value is 0.625, and 0 at the end, so the margins
        // shrink in step with the container.
        val ratio = (value - scaleX) / (1 - scaleX)
        rootView?.run {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                topMargin = (marginTopPx * ratio).toInt()
                bottomMargin = (marginBottomPx * ratio).toInt()
            }
            requestLayout()
        }
    }


    /**
     * 刷新过渡状态。
     * @param delay 布局未全部就绪时，是否标记就绪并延迟刷新
     */
    private fun refreshTransitions(delay: Boolean) {
        // Both flags set means both watched views have reported a layout. The flags are consumed
        // here, so each pair of reports triggers one refresh.
        if (pendingLayout && pendingScanLayout) {
            pendingLayout = false
            pendingScanLayout = false
            if (animatorSet?.isRunning == true) {
                SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","onConfigurationChanged enterOptedAnimator running")
                // The old set is paused and replaced. The new animation starts from the view's
                // current translation and scale, so it continues toward targets computed from the
                // new layout instead of jumping back.
                animatorSet?.pause()  // 暂停动画
                playMoveAnimation()  // 重新播放动画
            } else if (scanState == ScanState.FINISH) {
                SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","onConfigurationChanged reset transitions")
                resetTransitions()  // 重置过渡
            }
        } else if (delay) {
            pendingLayout = true
            pendingScanLayout = true
            // Removing the earlier callback keeps at most one delayed refresh queued when both
            // listeners fire close together.
            handler.removeCallbacks(refreshAction)
            handler.postDelayed(refreshAction, 200)  // 延迟200ms刷新过渡
        }
    }

    /**
     * 重置过渡
     */
    private fun resetTransitions() {
        // The same transform that playMoveAnimation targets, applied at once with no animation; if
        // no transform can be computed, nothing changes.
        val transform = computeTransform() ?: return
        moveView?.apply {
            scaleX = transform[0]  // 重置X缩放
            scaleY = transform[1]  // 重置Y缩放
            translationX = -transform[2]  // 重置X平移
            translationY = -transform[3]  // 重置Y平移
            requestLayout()  // 请求布局刷新
        }
    }

    /**
     * 更新颜色状态
     * 根据安全状态更新波纹颜色、回调监听器和核心视图
     */
    private fun updateColors() {
        // Red is shown only when the scan is unsafe; the listener gets the inverted flag, so true
        // means a risk was found.
        waveView?.setColorRed(!safe)
        safeChangeListener?.onResult(!safe)
        scanCircleView?.setSafe(safe, scanFinished)
    }

    /**
     * 计算变换参数
     * @return 变换数组：[scaleX, scaleY, translationX, translationY]
     */
    private fun computeTransform(): FloatArray? {
        val target = completeView ?: return null
        val container = moveView ?: return null
        // Only the width ratio is used, and it is applied to both axes, so the container's aspect
        // ratio is kept.
        val scaledWidthTarget = target.width.toFloat() / container.width.toFloat()
        // Container centre in parent coordinates, using integer division.
        val targetCenterX = (container.left + container.right) / 2
        val targetCenterY = (container.top + container.bottom) / 2
        // Distance from the icon's centre to the container's centre. Example: container centre
        // (200, 200), icon 100×100 at left 500, top 50, gives X = 200-50-500 = -350 and Y =
        // 200-50-50 = 100. The view is then moved by the negated values, +350 and -100, onto the
        // icon.
        val finalTranslationX = (targetCenterX - target.width / 2 - target.left).toFloat()
        val finalTranslationY = (targetCenterY - target.height / 2 - target.top).toFloat()
        return floatArrayOf(scaledWidthTarget, scaledWidthTarget, finalTranslationX, finalTranslationY)
    }

    // 标志位：移动视图是否已完成布局
    private var pendingLayout: Boolean = false

    // 标志位：完成图标是否已完成布局
    private var pendingScanLayout: Boolean = false

    /**
     * 检查扫描是否完成
     * @return 如果状态为FINISH，则返回true
     */
    val isScanFinished: Boolean
        get() = scanState == ScanState.FINISH

    /**
     * 获取动画标志位
     * @return true表示正在播放动画
     */
    private fun getAnimatingFlagValue(): AtomicBoolean = animatingFlagLazy.value

    /**
     * 检查是否正在播放动画
     * @return 如果动画集合存在且运行中，则返回true
     */
    val isAnimating: Boolean
        get() = animatorSet?.isRunning == true

    /**
     * 释放资源
     * 清理监听器、Handler和视图，以防止内存泄漏
     */
    fun release() {
        SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","release")
        resultListener = null
        safeChangeListener = null
        // Drops every pending task, including the delayed colour update and a queued refresh.
        handler.removeCallbacksAndMessages(null)
        waveView?.release()
        scanCircleView?.release()
    }

    /**
     * 设置扫描状态
     * @param state 新的扫描状态
     */
    fun setScanState(state: ScanState) {
        scanState = state
    }

    /**
     * 设置安全状态
     * @param safe 是否安全
     */
    fun setSafe(safe: Boolean) {
        this.safe = safe
        SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","setSafe safe=$safe")
        // Before FINISH, new colours are applied only by the update that playMoveAnimation
        // schedules; after FINISH they are applied here at once.
        if (isScanFinished) {
            updateColors()
        }
    }

    /**
     * 设置扫描完成状态
     * @param isScanFinish 是否扫描完成
     */
    fun setScanFinish(isScanFinish: Boolean) {
        this.scanFinished = isScanFinish
        if (isScanFinish) {
            SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","setScanFinish")
            scorePercent = 100
            // Animating to 100 is what lets the circle's end callback in init start the move.
            scanCircleView?.setScore(100, true)
        }
    }

    /**
     * 显示扫描动画
     * 启动波纹循环和核心视图旋转动画
     */
    fun showScanningAnim() {
        SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","showScanningAnim")
        waveView?.setWaveLooping(true)  // 启用波纹循环
        scanCircleView?.selfRotationContinue = true  // 核心视图自旋持续
    }

    /**
     * 显示盾牌完成状态（无动画）
     * 播放移动动画并更新状态，重置所有视图状态
     */
    fun showShieldFinishNoAnim() {
        SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","showShieldFinishNoAnim ,isScanFinish=$scanFinished")
        // FINISH is set right after the move is scheduled rather than when it ends, so setSafe
        // repaints immediately even during the start delay.
        playMoveAnimation()
        setScanState(ScanState.FINISH)
        waveView?.setWaveLooping(false)  // 停止波纹循环
        scanCircleView?.selfRotationContinue = false  // 停止自旋持续
        // Reports zero dimensions, unlike the score-end callback, which reports the computed
        // translation.
        resultListener?.onDimensionChanged(0f, 0f)
    }

    /**
     * 更新扫描进度百分比
     * @param percent 扫描百分比
     */
    fun updateScanPercent(percent: Int) {
        SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","updateScanPercent percent=$percent, isSafe=$safe")
        scorePercent = percent
        // Animates the circle to the given score; only a value of 100 leads to the move animation.
        scanCircleView?.setScore(percent, true)
    }

    /**
     * 设置结果监听器
     * @param listener 结果监听器
     */
    fun setResultListener(listener: DimensionListener?) {
        resultListener = listener
    }

    /**
     * 设置安全状态变化监听器
     * @param listener 安全状态变化监听器
     */
    fun setSafeChangeListener(listener: RiskListener?) {
        this.safeChangeListener = listener
    }

    /**
     * 添加布局监听器
     * 监听关键视图的布局变化，以触发必要的刷新
     */
    fun addLayoutListeners() {
        // Clears any half-finished pair from an earlier pass, so a refresh waits for two new
        // layout reports.
        pendingLayout = false  // 重置标志位
        pendingScanLayout = false
        moveView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                l: Int,
                t: Int,
                r: Int,
                b: Int,
                oldL: Int,
                oldT: Int,
                oldR: Int,
                oldB: Int
            ) {
                // Removes itself on the first call, so each addLayoutListeners call watches only
                // one layout pass; call it again to catch the next one.
                moveView?.removeOnLayoutChangeListener(this)
                SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","onLayoutChange scanAnimView")
                pendingLayout = true
                // Passing true lets this first report schedule the delayed refresh if the icon has
                // not laid out yet.
                refreshTransitions(true)
            }
        })

        completeView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                l: Int,
                t: Int,
                r: Int,
                b: Int,
                oldL: Int,
                oldT: Int,
                oldR: Int,
                oldB: Int
            ) {
                completeView?.removeOnLayoutChangeListener(this)
                SecurePayLog.debugTagged("ScanAnimationViewDelegateNew","onLayoutChange scanCompleteIg")
                // Mirrors the container listener: whichever view reports second finds both flags
                // set and refreshes immediately.
                pendingScanLayout = true
                refreshTransitions(true)
            }
        })
    }

    /**
     * 扫描状态枚举
     */
    enum class ScanState {
        DEFAULT,    // 默认状态
        SCANNING,   // 扫描进行中
        FINISH      // 扫描完成
    }

    companion object

}
