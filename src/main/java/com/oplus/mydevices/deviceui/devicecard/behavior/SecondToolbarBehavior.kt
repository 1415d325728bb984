/*
 * Drives a secondary toolbar inside an AppBarLayout from the window position of the scrolling
 * content, not from scroll deltas. The first qualifying vertical nested scroll caches sizes and
 * views, derives the thresholds, and hooks a scroll-change listener. Each scroll then reruns
 * updateToolbarPosition, which sets the toolbar's alpha and side margins.
 */
package com.oplus.mydevices.deviceui.devicecard.behavior

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import app.core.DimenRes2
import app.core.ViewIds
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

class SecondToolbarBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<AppBarLayout>(
        context, attrs
    ), AbsListView.OnScrollListener {
    private var collapseDistance: Int
    private var fadeDistance: Int
    private var fadeProgress = 0f
    private var fadeStartY = 0
    private var marginProgress = 0f
    private var marginStart: Int
    private val resources: Resources
    private var toolbarLayoutParams: AppBarLayout.LayoutParams? = null
    private var maxOffsetY = 0
    private var secondaryToolbar: View? = null
    private var scrollTarget: View? = null
    private var visibleChild: View? = null
    private var appBarHeight = 0
    private var stickyThreshold = 0
    private var scrollY = 0
    private var toolbarOffset = 0
    private var pendingOffset = 0
    private val locationInWindow = IntArray(2)

    init {
        resources = context.resources
        marginStart = resources.getDimensionPixelOffset(DimenRes2.marginStart)
        fadeDistance = resources.getDimensionPixelOffset(DimenRes2.fadeDistance)
        collapseDistance = resources.getDimensionPixelOffset(DimenRes2.collapseDistance)
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Only vertical scrolls whose child leaves no more than the app bar's height of the
        // coordinator uncovered qualify.
        if ((axes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && coordinatorLayout.height - directTargetChild.height <= child.height) {
            // Setup runs once, but a zero measured height leaves appBarHeight unset, so a later
            // scroll retries it.
            if (appBarHeight <= 0) {
                appBarHeight = child.measuredHeight
                scrollTarget = target
                secondaryToolbar = child.findViewById<View>(ViewIds.secondaryToolbar)
                toolbarLayoutParams = secondaryToolbar?.layoutParams as? AppBarLayout.LayoutParams
                fadeStartY = appBarHeight - fadeDistance
                // Example: appBarHeight 300 and stickyOffset 50 give maxOffsetY 250, and
                // collapseDistance 40 then gives stickyThreshold 210.
                stickyThreshold = appBarHeight - resources
                    .getDimensionPixelOffset(DimenRes2.stickyOffset)
                maxOffsetY = stickyThreshold
                stickyThreshold = maxOffsetY - collapseDistance
            }
            // A view holds one such listener, so repeated starts replace it rather than stacking
            // it.
            target.setOnScrollChangeListener { v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int -> this.updateToolbarPosition() }
        }
        // Returning false opts out of further nested-scroll callbacks, so updates come only from
        // the listener and onScroll.
        return false
    }

    private fun updateToolbarPosition() {
        // Measures the first visible child of a ViewGroup target, falling back to the target
        // itself.
        visibleChild = scrollTarget
        if (scrollTarget is ViewGroup) {
            val target = scrollTarget as ViewGroup?
            val childCount = target!!.childCount
            if (target.childCount > 0) {
                for (i in 0..<childCount) {
                    val child = target.getChildAt(i)
                    if (child.visibility == View.VISIBLE) {
                        visibleChild = child
                        break
                    }
                }
            }
        }
        visibleChild?.getLocationInWindow(locationInWindow)
        scrollY = locationInWindow[1]
        // Fade offset: fadeDistance when y is under fadeStartY, otherwise appBarHeight minus y,
        // floored at 0.
        if (scrollY < fadeStartY) {
            toolbarOffset = fadeDistance
        } else {
            toolbarOffset = appBarHeight
            if (scrollY > toolbarOffset) {
                toolbarOffset = 0
            } else {
                toolbarOffset -= scrollY
            }
        }
        pendingOffset = toolbarOffset
        // Example: appBarHeight 300 and fadeDistance 100 give fadeStartY 200. Then y 250 gives
        // alpha 0.5, y 310 gives 0, and y 200 or less gives 1.
        if (scrollY > fadeStartY) {
            fadeProgress = abs(toolbarOffset.toDouble()).toFloat() /
                    fadeDistance.toFloat()
            secondaryToolbar?.alpha = fadeProgress
        } else {
            secondaryToolbar?.alpha = 1.0f
        }
        // Margin offset is collapseDistance under stickyThreshold, 0 past maxOffsetY, and
        // maxOffsetY minus y between them.
        if (scrollY < stickyThreshold) {
            toolbarOffset = collapseDistance
        } else if (scrollY > maxOffsetY) {
            toolbarOffset = 0
        } else {
            toolbarOffset = maxOffsetY - scrollY
        }
        pendingOffset = toolbarOffset
        marginProgress = abs(toolbarOffset.toDouble()).toFloat() / collapseDistance.toFloat()
        if (toolbarLayoutParams != null) {
            // With the thresholds above, y 230 gives offset 20, progress 0.5 and half of
            // marginStart on each side.
            val margin = (marginStart * (1 - marginProgress)).toInt()
            toolbarLayoutParams!!.setMargins(
                margin,
                toolbarLayoutParams!!.topMargin,
                margin,
                toolbarLayoutParams!!.bottomMargin
            )
        }
        // Reassigning the changed params requests a layout so the new margins show.
        secondaryToolbar?.setLayoutParams(toolbarLayoutParams)
    }

    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
    }

    override fun onScroll(
        absListView: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // Lets an AbsListView drive the same recalculation.
        updateToolbarPosition()
    }
}
