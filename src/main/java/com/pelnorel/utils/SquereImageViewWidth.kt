/*
 * Squares the view after normal measuring, whatever height the layout asked for.
 */
package com.pelnorel.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * As tall as it is wide.
 */
class SquereImageViewWidth(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Taking the height from measuredWidth overrides the height spec; 300 wide becomes
        // 300x300.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
