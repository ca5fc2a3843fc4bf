/*
 * Adapts a plain Kotlin function to NestedScrollView.OnScrollChangeListener, forwarding the view
 * and the new and old scroll offsets unchanged and in the same order.
 */
package com.pelnorel.ui.home

import androidx.core.widget.NestedScrollView

class ScrollChangeListener(private val function: ((NestedScrollView?, Int, Int, Int, Int) -> Unit)) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(view: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        this.function.invoke(view, scrollX, scrollY, oldScrollX, oldScrollY)
    }
}
