/*
 * Shows stock-check results for one SKU, taken from the launching intent's "sku" extra.
 * onViewReady builds a StockCheckViewModel through an inline factory, and the view model starts
 * its first request at construction. The activity then observes status to drive the swipe-refresh
 * spinner and data to rebuild the list. Pulling to refresh calls load again, and the results come
 * back through the same observers.
 */
package com.pelnorel.ui.stock

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnorel.R
import com.pelnorel.adapter.StockCheckParentAdapter
import com.pelnorel.model.stock.StockCheckModel
import com.pelnorel.ui.base.SwipeRefreshActivity

import kotlinx.android.synthetic.main.activity_stock_check.*

class StockCheckActivity : SwipeRefreshActivity() {

    private lateinit var viewModel : StockCheckViewModel

    override fun setSwipeRefresh(): SwipeRefreshLayout = swipeRefreshLayout

    override fun setLayoutResource(): Int = R.layout.activity_stock_check

    override fun onViewReady() {
        val sku = intent.getStringExtra("sku")
        // The factory is needed because the view model takes constructor arguments.
        // ViewModelProviders returns the instance it already holds for this activity, for example
        // after rotation, so apply reassigns mContext to the current activity.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return StockCheckViewModel(this@StockCheckActivity, sku) as T
            }
        }).get(StockCheckViewModel::class.java).apply { mContext = this@StockCheckActivity }

        viewModel.status.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                swipeRefreshLayout.let {
                    it.isRefreshing = t!!
                }
            }
        })

        // Any delivered model stops the spinner, and the list is rebuilt from its result.
        viewModel.data.observe(this, object : Observer<StockCheckModel> {
            override fun onChanged(t: StockCheckModel?) {
                swipeRefreshLayout.isRefreshing = false
                updateRecyclerView(t!!.result)
            }
        })
    }

    // Each call sets a new layout manager and adapter, replacing the earlier rows. A null result
    // leaves the list with no adapter.
    private fun updateRecyclerView(result: ArrayList<StockCheckModel.Result>?) {
        recyclerView.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = if (result != null) StockCheckParentAdapter(this, result) else null
        }
    }

    override fun onPullRefresh() {
        viewModel.load()
    }
}
