/*
 * Both functions drive layoutParams.height through a 200 ms ValueAnimator and leave the view at
 * WRAP_CONTENT afterwards, so later content changes resize it normally.
 */
package com.pelnorel.utils

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.core.animation.doOnEnd

/**
 * Grows a view from no height to its full height, or shrinks it away and hides it.
 */
object ViewAnimation {

    fun expand(v: View) {
        // Measures at the parent's current width with unbounded height to learn the full height;
        // the parent must be a View that is already laid out.
        v.measure(
            View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The height is zeroed before showing so the view does not flash at full size.
        v.layoutParams.height = 0
        v.visibility = View.VISIBLE
        animateHeight(v, 0, v.measuredHeight) { v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT }
    }

    fun collapse(v: View) {
        animateHeight(v, v.height, 0) {
            v.visibility = View.GONE
            v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun animateHeight(v: View, from: Int, to: Int, end: () -> Unit) {
        ValueAnimator.ofInt(from, to).apply {
            duration = 200
            addUpdateListener {
                v.layoutParams.height = it.animatedValue as Int
                v.requestLayout()
            }
            // end runs before the last requestLayout so the reset height is applied.
            doOnEnd {
                end()
                v.requestLayout()
            }
            start()
        }
    }
}
