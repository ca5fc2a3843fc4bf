/*
 * Base for XRecyclerView screens. After BaseActivity's onCreate has set the layout and run
 * onViewReady, pull-to-refresh and load-more are routed to two abstract hooks.
 */
package com.pelnorel.ui.base

import android.os.Bundle
import com.jcodecraeer.xrecyclerview.XRecyclerView

abstract class RecyclerActivity : BaseActivity() {

    abstract fun setRecyclerView(): XRecyclerView

    abstract fun onPullRefresh()

    abstract fun onLoadDataMore()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRecyclerView().setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() = onPullRefresh()

            override fun onLoadMore() = onLoadDataMore()
        })
    }
}
