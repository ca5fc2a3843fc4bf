/*
 * Hooks the subclass's SwipeRefreshLayout so a pull calls onPullRefresh; the spinner stays on
 * until the subclass calls isRefresh(false).
 */
package com.pelnorel.ui.base

import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

abstract class SwipeRefreshActivity : BaseActivity() {

    abstract fun setSwipeRefresh(): SwipeRefreshLayout

    abstract fun onPullRefresh()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout behind setSwipeRefresh must already exist right after super.onCreate.
        setSwipeRefresh().setOnRefreshListener { onPullRefresh() }
    }

    fun isRefresh(isRefreshing: Boolean) {
        setSwipeRefresh().isRefreshing = isRefreshing
    }
}
