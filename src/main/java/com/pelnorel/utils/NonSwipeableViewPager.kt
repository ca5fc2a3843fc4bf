/*
 * Keeps the ViewPager's adapter and paging but takes no touch at the pager level.
 */
package com.pelnorel.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * Pages change only through currentItem, never by swiping.
 */
class NonSwipeableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * Returning false from both lets the pages' children still get touches while the pager never
     * starts a drag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?) = false

    override fun onTouchEvent(ev: MotionEvent?) = false
}
