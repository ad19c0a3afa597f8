/*
 * A FrameLayout that shows a risk warning with a title, body text and two buttons, slides itself
 * in along Y and slides back out. animateInFromOffset remembers its start offset and animates
 * translationY to 0. A button press runs the bound RiskAction, animates back to that offset,
 * reports the choice to the ResultListener and records a security event. Both animations send
 * progress and state changes to the DialogChangedListener. The title and content scroll views
 * refresh their edge shadows on scroll and after new text is laid out.
 */
package com.oplus.securepay.secondaryhome

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import app.securepay.main.LayoutIds
import app.securepay.main.RiskDialogWrapper
import app.securepay.main.ViewIds
import com.coui.appcompat.button.COUIButton
import com.oplus.securepay.util.SecurityEventInserter
import callback.DialogChangedListener

class SecondaryHomeRiskDialog @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    private lateinit var titleScrollView: MaxHeightScrollView
    private lateinit var contentScrollView: MaxHeightScrollView
    private lateinit var titleShadow: ShadowGradientView
    private lateinit var contentShadow: ShadowGradientView
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var btnPositive: COUIButton
    private lateinit var btnNegative: COUIButton

    var positiveRunnable: RiskDialogWrapper.RiskAction? = null
    var negativeRunnable: RiskDialogWrapper.RiskAction? = null
    var riskHandleListener: RiskDialogWrapper.ResultListener? = null
    private var dialogChangedListener: DialogChangedListener? = null

    /**
     * Starts at 0, so isShowing is false until the first entry animation ends.
     */
    private var riskState = 0
    private var riskType = 0

    /**
     * Written only by animateInFromOffset; if that never ran, the exit animation ends at 0.
     */
    private var savedTranslationY = 0f
    var isFixRisk = false

    /**
     * Reused on every scroll callback, so no Rect is allocated per event.
     */
    private val titleVisibleRect = Rect()
    private val contentVisibleRect = Rect()
    private val showInterpolator = PathInterpolator(0.17f, 0.17f, 0.1f, 1.0f)
    private val hideInterpolator = PathInterpolator(0.33f, 0.0f, 0.83f, 0.83f)

    init {
        // Passing this as the root attaches the inflated views as children; bindViews depends on
        // that, so it must run afterwards.
        LayoutInflater.from(context).inflate(LayoutIds.riskDialog, this)
        bindViews()
        bindListeners()
    }

    companion object

    private fun bindViews() {
        // The !! makes construction throw if the inflated layout lacks any of these ids.
        titleScrollView =
            findViewById(ViewIds.titleScrollView)!!
        contentScrollView =
            findViewById(ViewIds.contentScrollView)!!
        titleShadow = findViewById(ViewIds.titleShadow)!!
        contentShadow =
            findViewById(ViewIds.contentShadow)!!
        tvTitle = findViewById(ViewIds.tvTitle)!!
        tvContent = findViewById(ViewIds.tvContent)!!
        btnPositive = findViewById(ViewIds.btnPositive)!!
        btnNegative = findViewById(ViewIds.btnNegative)!!
    }

    private fun bindListeners() {
        btnPositive.setOnClickListener {
            // With no action assigned, a click does nothing at all: no animation, no callback and
            // no event.
            positiveRunnable?.let { performRiskAction(it) }
        }
        btnNegative.setOnClickListener {
            negativeRunnable?.let { performRiskAction(it) }
        }
        titleScrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            updateTitleShadow()
        }
        contentScrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            updateContentShadow()
        }
    }

    private fun performRiskAction(action: RiskDialogWrapper.RiskAction) {
        // The action runs first, then the exit animation only starts, so the listener and event
        // insertion run before the dialog has moved.
        action.run()
        animateBackToOffset()
        riskHandleListener?.onChoice(action.choice)
        val title = tvTitle.text.toString()
        val riskHandle = action.choice
        SecurityEventInserter.insertSecurityEvent(context, title, riskHandle, riskType, "")
    }

    private fun updateContentShadow() {
        // Shadows are refreshed only when the scroll view reports a max height; otherwise they are
        // left as they are.
        if (contentScrollView.hasMaxHeight()) {
            tvContent.getLocalVisibleRect(contentVisibleRect)
            contentShadow.updateForVisibleRect(contentVisibleRect, tvContent.measuredHeight)
        }
    }

    private fun updateTitleShadow() {
        if (titleScrollView.hasMaxHeight()) {
            tvTitle.getLocalVisibleRect(titleVisibleRect)
            titleShadow.updateForVisibleRect(titleVisibleRect, tvTitle.measuredHeight)
        }
    }

    // 1 while animating, 2 once shown, 3 once moved back
    private fun setState(state: Int) {
        // Both animations call setState(1) on start; the equality check keeps a repeated state
        // from notifying the listener again.
        if (riskState != state) {
            riskState = state
            dialogChangedListener?.onStateChanged(state)
        }
    }

    fun isShowing(): Boolean {
        // True only from the end of the entry animation until the next exit animation starts.
        return riskState == 2
    }

    fun animateBackToOffset() {
        // Starts from the current translationY, so a call during the entry animation moves back
        // from wherever the view is at that moment.
        val animator: ValueAnimator = ValueAnimator.ofFloat(translationY, savedTranslationY)
        animator.setDuration(333)
        animator.setInterpolator(hideInterpolator)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            translationY = value
            // Reported progress runs from 1 down to 0, the mirror of the entry animation.
            dialogChangedListener?.onProgressChanged(1 - animation.animatedFraction)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                setState(1)
            }
        })
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                setState(3)
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animator.start()
    }

    fun setContent(content: String) {
        tvContent.text = content
        // post defers the work until after layout, when lineCount reflects the new text rather
        // than the old or zero.
        tvContent.post {
            contentScrollView.setLineCount(tvContent.lineCount)
            contentShadow.updateTextHeight(tvContent)
            updateContentShadow()
        }
    }

    fun setNegativeBtnText(text: String) {
        btnNegative.text = text
    }

    fun setOnDialogChangedListener(onDialogChangedListener: DialogChangedListener) {
        dialogChangedListener = onDialogChangedListener
    }

    fun setPositiveBtnText(text: String) {
        btnPositive.text = text
    }

    fun setRiskType(riskType: Int) {
        this.riskType = riskType
    }

    fun setTitle(title: String) {
        tvTitle.text = title
        // Same deferral as setContent: the line count and text height are read only after the new
        // title is laid out.
        tvTitle.post {
            titleScrollView.setLineCount(tvTitle.lineCount)
            titleShadow.updateTextHeight(tvTitle)
            updateTitleShadow()
        }
    }

    fun animateInFromOffset(startOffset: Float) {
        // Stored before animating so the exit returns to the same spot. For example, startOffset
        // 800f moves translationY from 800 to 0 in 432 ms, and the later exit moves it from 0 back
        // to 800 in 333 ms.
        savedTranslationY = startOffset
        val animator: ValueAnimator = ValueAnimator.ofFloat(startOffset, 0f)
        animator.setDuration(432)
        animator.setInterpolator(showInterpolator)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            translationY = value
            // Progress rises from 0 to 1 as the dialog slides in.
            dialogChangedListener?.onProgressChanged(animation.animatedFraction)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                setState(1)
            }
        })
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}
            // State 2 is set only when this animation ends, so isShowing turns true once the
            // slide-in finishes.
            override fun onAnimationEnd(animation: Animator) {
                setState(2)
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animator.start()
    }
}
