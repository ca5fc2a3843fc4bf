/*
 * Inflates fragment_empty and leaves it as it is, binding nothing to the view after creation.
 */
package com.pelnorel.ui.empty

import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelnorel.R
import com.pelnorel.ui.base.RecyclerFragmentNew
import com.github.ybq.android.spinkit.SpinKitView

class EmptyFragment : RecyclerFragmentNew() {

    override fun setNestedScrollView(): NestedScrollView {
        TODO("not implemented")
    }

    override fun setSwipeRefresh(): SwipeRefreshLayout {
        TODO("not implemented")
    }

    override fun setLoadMore(): SpinKitView {
        TODO("not implemented")
    }

    override fun onPullRefresh() {
        TODO("not implemented")
    }

    override fun onLoadDataMore() {
        TODO("not implemented")
    }

    /**
     * This calls the empty onViewReady directly, so no setup from RecyclerFragmentNew's list hooks
     * runs here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = onViewReady()

    override fun onViewReady() {
    }

    /**
     * This is the only layout the fragment shows.
     */
    override fun setLayoutResource(): Int {
        return R.layout.fragment_empty
    }
}
