/*
 * Gives a fragment pull-to-refresh: a pull calls onPullRefresh, and the subclass ends the spinner
 * with isRefresh(false).
 */
package com.pelnorel.ui.base

import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

abstract class SwipeRefreshFragment : BaseFragment() {

    abstract fun setSwipeRefresh(): SwipeRefreshLayout

    abstract fun onPullRefresh()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set in onViewCreated, not onCreate, because setSwipeRefresh can only return a view once
        // the fragment's view exists.
        setSwipeRefresh().setOnRefreshListener { onPullRefresh() }
    }

    fun isRefresh(isRefreshing: Boolean) {
        setSwipeRefresh().isRefreshing = isRefreshing
    }
}
