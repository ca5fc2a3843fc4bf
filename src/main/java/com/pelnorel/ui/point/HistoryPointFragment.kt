/*
 * Shows a member's point history in a paged XRecyclerView fed by PointViewModel, which loads page
 * 1 when created. Pull-to-refresh and load-more call loadHistory with the page counter and fixed
 * filters. The observer replaces or appends adapter items depending on isLoading.
 */
package com.pelnorel.ui.point

import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.pelnorel.R
import com.pelnorel.adapter.PointAdapter
import com.pelnorel.model.point.PointModelHistory
import com.pelnorel.ui.base.RecyclerFragment
import com.jcodecraeer.xrecyclerview.XRecyclerView

class HistoryPointFragment : RecyclerFragment() {
    override fun setLayoutResource() = R.layout.fragment_history_point
    override fun setRecyclerView(): XRecyclerView =
        requireView().findViewById(R.id.xRecyclerView)

    private var page: Int = 1
    private var length: Int = 10
    private var search: String = ""
    private var startDate: String = ""
    private var endDate: String = ""

    private var recyclerView: XRecyclerView? = null
    private var isLoading = false
    private lateinit var adapter: PointAdapter
    private lateinit var viewModel: PointViewModel

    override fun onViewReady() {
        // The null check limits setup to the first call, so a repeated call adds no second
        // observer and keeps the adapter.
        if (recyclerView == null) {
            recyclerView = view?.findViewById(R.id.xRecyclerView)
            adapter = PointAdapter(requireActivity())
            recyclerView?.adapter = adapter

            // The factory passes the context and the stored token, or an empty string when none is
            // stored; mContext is then pointed at the activity.
            viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory{
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return PointViewModel(context!!, preference.getToken() ?: "") as T
                }
            }).get(PointViewModel::class.java).apply { mContext = requireActivity() }
            viewModel.data.observe(this, Observer { data ->
                recyclerView?.refreshComplete()
                // An empty result with isLoading false means there is no history at all; with
                // isLoading true it is the page past the end, e.g. page 3 after two full pages of
                // 10.
                if (data.size == 0){
                    if (!isLoading){
                        emptySHow()
                    } else {
                        recyclerView?.setLoadingMoreEnabled(false)
                    }
                } else updateRecyclerView(data)
            })
        }
    }

    private fun emptySHow() {
        val llError = requireView().findViewById<LinearLayout>(R.id.ll_error)
        llError.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    private fun updateRecyclerView(data: ArrayList<PointModelHistory>?) {
        recyclerView?.visibility = View.VISIBLE
        val llError = requireView().findViewById<LinearLayout>(R.id.ll_error)
        llError.visibility = View.GONE
        // isLoading true marks a later page, so its items are appended; otherwise they replace the
        // list and a one-column vertical staggered grid is set.
        if (isLoading) {
            recyclerView?.loadMoreComplete()
            isLoading = true
            if (data != null) {
                adapter.addItem(data)
            }
        } else {
            recyclerView?.loadMoreComplete()
            isLoading = true
            adapter.items = data
            if (recyclerView != null) {
                recyclerView?.visibility = View.VISIBLE
                recyclerView!!.layoutManager = StaggeredGridLayoutManager(1, LinearLayout.VERTICAL)
            }
        }
    }

    override fun onPullRefresh() {
        // Resetting to page 1 and clearing isLoading makes the next result replace the list
        // instead of appending; load-more, turned off by an empty last page, is turned on again.
        page = 1
        isLoading = false
        recyclerView?.setLoadingMoreEnabled(true)
        viewModel.loadHistory(page.toString(), length.toString(), search, startDate, endDate)
    }

    override fun onLoadDataMore() {
        // The counter rises before the request, so the first load-more asks for page 2, since page
        // 1 came from the view model's init.
        page++
        isLoading = true
        viewModel.loadHistory(page.toString(), length.toString(), search, startDate, endDate)
    }

}
