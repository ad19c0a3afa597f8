/*
 * Drives an AppBarLayout's title from where content sits in the scrolling sibling, not from
 * consumed nested-scroll deltas. When a qualifying vertical nested scroll starts, it caches the
 * app bar's height and derived thresholds, then hooks a scroll-change listener on the target. Each
 * scroll event calls updateTitleLayout, which first has updateFirstVisibleOffset write the tracked
 * item's Y position into scrollOffset. It then maps that value to the title's alpha and to its
 * left and right margins. The thresholds stay zero until the first qualifying nested scroll start.
 */
package com.oplus.securepay.behavior

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout

import app.securepay.main.DimenIds2
import app.securepay.main.ViewIds

import kotlin.math.abs

class SecondaryListTitleBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<AppBarLayout>(context, attrs), AbsListView.OnScrollListener {
    private var firstVisibleView: View? = null
    private val maxMargin: Int
    private val resources: Resources
    private val toolbarHeight: Int
    private var scrollTarget: View? = null
    private var titleView: View? = null
    private var titleLayoutParams: AppBarLayout.LayoutParams? = null
    /**
     * Y coordinate of the tracked first item, or -1 once that item has scrolled away from the top.
     */
    private var scrollOffset = 0
    private var titleOffset = 0
    private var titleOffsetLast = 0
    private var appBarHeight = 0
    private var expandThreshold = 0
    private var collapsedHeight = 0
    private var stickyOffset = 0
    private var titleAlpha = 0f
    private var marginRatio = 0f
    /**
     * Reused buffer for location lookups; only index 1, the Y value, is read.
     */
    private val location = IntArray(2)
    /**
     * Adapter position latched on a RecyclerView target; -1 means nothing is latched, so the next
     * pass latches the current first visible position.
     */
    private var firstVisibleIndex = -1

    init {
        resources = context.resources
        maxMargin = resources.getDimensionPixelOffset(DimenIds2.maxMargin)
        toolbarHeight = resources.getDimensionPixelOffset(DimenIds2.toolbarHeight)
        collapsedHeight = resources.getDimensionPixelOffset(DimenIds2.collapsedHeight)
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Only vertical scrolls qualify, and only where the scrolling child leaves no more room
        // than the app bar: with a coordinator of 2000, a child of 1700 and an app bar of 300, the
        // check passes because 300 <= 300.
        if (axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0 && coordinatorLayout.height - directTargetChild.height <= child.height) {
            if (scrollTarget != target) {
                scrollTarget = target
            }
            // Measurements are taken once, on the first qualifying start, because appBarHeight is
            // never reset afterwards.
            if (appBarHeight <= 0) {
                appBarHeight = child.measuredHeight
                titleView = child.findViewById(ViewIds.title)
                titleLayoutParams = titleView?.getLayoutParams() as? AppBarLayout.LayoutParams
                expandThreshold = appBarHeight - toolbarHeight
                stickyOffset =
                    appBarHeight - resources.getDimensionPixelOffset(DimenIds2.stickyInset)
                fadeStartOffset = stickyOffset - collapsedHeight
            }
            // The title is driven from this listener because the method returns false, so this
            // behavior gets no further nested-scroll callbacks for the gesture.
            target.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                onScrollChangedInternal(this, v, scrollX, scrollY, oldScrollX, oldScrollY)
            }
        }
        return false
    }

    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
        // Scroll state changes need no handling.
    }

    /**
     * The list arguments go unused; positions are read from scrollTarget instead.
     */
    override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        updateTitleLayout()
    }

    // Fades the title in and narrows its side margins as the list scrolls.
    private fun updateTitleLayout() {
        updateFirstVisibleOffset()
        // With appBarHeight 300 and toolbarHeight 100 (expandThreshold 200), a scrollOffset of 250
        // gives titleOffset 50 and alpha 0.5, and 350 gives alpha 0. Any value up to 200,
        // including -1, keeps alpha at 1.
        titleOffset = if (scrollOffset < expandThreshold) {
            toolbarHeight
        } else if (scrollOffset > appBarHeight) {
            0
        } else {
            appBarHeight - scrollOffset
        }
        titleOffsetLast = titleOffset
        if (scrollOffset > expandThreshold) {
            titleAlpha = abs(titleOffset) / toolbarHeight.toFloat()
            titleView?.setAlpha(titleAlpha)
        } else {
            titleView?.setAlpha(1.0f)
        }
        // With stickyOffset 260 and collapsedHeight 60 (fadeStartOffset 200), a scrollOffset of
        // 230 gives titleOffset 30, ratio 0.5 and margins of half maxMargin. Below 200 the margins
        // are 0, and above 260 they are the full maxMargin.
        titleOffset = if (scrollOffset < fadeStartOffset) {
            collapsedHeight
        } else if (scrollOffset <= stickyOffset) {
            stickyOffset - scrollOffset
        } else {
            0
        }
        titleOffsetLast = titleOffset
        marginRatio = abs(titleOffset).toFloat() / collapsedHeight
        if (titleLayoutParams != null) {
            titleLayoutParams!!.setMargins(
                (maxMargin * (1 - marginRatio)).toInt(),
                titleLayoutParams!!.topMargin,
                (maxMargin * (1 - marginRatio)).toInt(),
                titleLayoutParams!!.bottomMargin
            )
            // The same params object is changed in place and then set again, so the title gets
            // laid out anew.
            titleView?.setLayoutParams(titleLayoutParams)
        }
    }

    private fun updateFirstVisibleOffset() {
        // Starts from the target itself, so the ViewGroup branch falls back to the target's own
        // position when no child is visible.
        firstVisibleView = scrollTarget
        if (scrollTarget is RecyclerView) {
            val manager = (scrollTarget as RecyclerView).layoutManager as? LinearLayoutManager
            if (manager != null) {
                if (firstVisibleIndex < 0) {
                    firstVisibleIndex = manager.findFirstVisibleItemPosition()
                }
                val lastTop = manager.findFirstVisibleItemPosition()
                // The first visible position has moved above the latched one because the content
                // scrolled back, so the latch is cleared and taken again on the next call.
                if (firstVisibleIndex > lastTop) {
                    firstVisibleIndex = -1
                } else if (firstVisibleIndex == lastTop) {
                    // Still the same item: its screen Y becomes scrollOffset, and if no view is
                    // attached for it, the previous value stays.
                    firstVisibleView = manager.findViewByPosition(firstVisibleIndex)
                    if (firstVisibleView != null) {
                        firstVisibleView!!.getLocationOnScreen(location)
                        scrollOffset = location[1]
                    }
                } else {
                    // The latched item has scrolled off the top: a zero-height view clears the
                    // latch, and otherwise -1 marks the item as gone.
                    firstVisibleView = manager.findViewByPosition(firstVisibleIndex)
                    if (firstVisibleView != null && firstVisibleView!!.height == 0) {
                        firstVisibleIndex = -1
                    } else {
                        scrollOffset = -1
                    }
                }
            }
        } else if (scrollTarget is ListView) {
            // A ListView yields a position only while its first item is shown, and that position
            // is read in window coordinates, not screen coordinates.
            if ((scrollTarget as ListView?)!!.firstVisiblePosition == 0) {
                firstVisibleView = (scrollTarget as ListView?)!!.getChildAt(0)
                firstVisibleView?.getLocationInWindow(location)
                scrollOffset = location[1]
            } else {
                scrollOffset = -1
            }
        } else if (scrollTarget is ViewGroup) {
            if ((scrollTarget as ViewGroup?)!!.childCount > 0) {
                val itemCount = (scrollTarget as ViewGroup?)!!.childCount
                for (i in 0 until itemCount) {
                    if ((scrollTarget as ViewGroup?)!!.getChildAt(i).visibility == View.VISIBLE) {
                        firstVisibleView = (scrollTarget as ViewGroup?)!!.getChildAt(i)
                        break
                    }
                }
            }
            if (firstVisibleView != null) {
                firstVisibleView!!.getLocationInWindow(location)
            }
            scrollOffset = location[1]
        }
    }

    /**
     * Set together with stickyOffset in onStartNestedScroll, and 0 until then.
     */
    private var fadeStartOffset = 0

    companion object {
        /**
         * The scroll values are ignored; the title is recomputed from the current view positions.
         */
        private fun onScrollChangedInternal(
            behavior: SecondaryListTitleBehavior,
            v: View,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            behavior.updateTitleLayout()
        }
    }
}
