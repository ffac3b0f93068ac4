/*
 * A frame layout that acts as a nested-scroll parent for vertical scrolls only. Of its
 * nested-scroll callbacks, only onStartNestedScroll and the seven-argument onNestedScroll have any
 * effect; the others are empty. The six-argument onNestedScroll forwards to the seven-argument
 * one.
 */
package com.baidu.gamebooster.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.NestedScrollingParent3
import androidx.core.view.ViewCompat

/**
 * Accepts vertical nested scrolls and consumes what the child leaves unconsumed,
 * so it does not propagate to the parent view.
 */
class TouchConsumerLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), NestedScrollingParent3 {
    override fun onNestedScroll(
        target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int,
        type: Int
    ) {
        // The scratch array receives the consumed amount, which this callback cannot return, so
        // that result is dropped.
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, intArrayOf(0, 0))
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        // Reports all leftover vertical distance as used; for example, dyUnconsumed 40 sets
        // consumed[1] to 40. consumed[0] is left as it is, so horizontal leftovers stay
        // unconsumed.
        consumed[1] = dyUnconsumed
    }

    /**
     * Consumes nothing before the child scrolls, so the child always gets the first chance at each
     * delta.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
    }


    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // The check is exact equality, so a request for both axes also sets the horizontal bit and
        // is declined.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onStopNestedScroll(target: View, type: Int) {
    }
}
