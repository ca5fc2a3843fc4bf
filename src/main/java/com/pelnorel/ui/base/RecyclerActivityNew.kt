package com.pelnorel.ui.base

import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import com.github.ybq.android.spinkit.SpinKitView

/**
 * Scrolling the list to its end shows the load-more spinner and calls onLoadDataMore, once until
 * the subclass hides the spinner again, and only while load-more is enabled.
 */
abstract class RecyclerActivityNew : SwipeRefreshActivity() {

    private var enableLoadMore = true

    abstract fun setNestedScrollView(): NestedScrollView

    abstract fun setLoadMore(): SpinKitView

    abstract fun onLoadDataMore()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setNestedScrollView().setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
            if (enableLoadMore && setLoadMore().visibility != View.VISIBLE && !v.canScrollVertically(1)) {
                showLoadMore(true)
                onLoadDataMore()
            }
        })
    }

    fun showLoadMore(show: Boolean) {
        setLoadMore().visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setEnableLoadMore(enabled: Boolean) {
        enableLoadMore = enabled
    }
}
