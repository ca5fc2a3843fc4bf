/*
 * Fragment version of the same wiring. Once BaseFragment's onViewCreated has run onViewReady, the
 * XRecyclerView's refresh and load-more go to onPullRefresh and onLoadDataMore.
 */
package com.pelnorel.ui.base

import android.os.Bundle
import android.view.View
import com.jcodecraeer.xrecyclerview.XRecyclerView

abstract class RecyclerFragment : BaseFragment() {

    abstract fun setRecyclerView(): XRecyclerView

    abstract fun onPullRefresh()

    abstract fun onLoadDataMore()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set on every view creation, so a reused root view gets the listener again.
        setRecyclerView().setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() = onPullRefresh()

            override fun onLoadMore() = onLoadDataMore()
        })
    }
}
