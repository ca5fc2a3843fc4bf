/*
 * Shows a paged list of donations in a RecyclerView and opens a detail screen when an item is
 * tapped. Pages are requested by number from DonationViewModel, and each response arrives through
 * its respon LiveData. The isLoading flag decides what a response does: on a first load or
 * pull-to-refresh it builds a new adapter, and during load-more it appends to the existing one. An
 * empty page shows the error layout on a first load, but during load-more it only turns further
 * loading off.
 */
package com.pelnorel.ui.donation

import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelnorel.adapter.DonationAdapter
import com.pelnorel.model.donation.DonationModel
import com.pelnorel.ui.base.RecyclerActivityNew
import com.pelnorel.ui.donationdetail.DonationDetailActivity
import com.github.ybq.android.spinkit.SpinKitView
import org.jetbrains.anko.internals.AnkoInternals

class DonationActivity : RecyclerActivityNew(), DonationAdapter.Listener {
    private lateinit var viewModel: DonationViewModel
    /**
     * Page number sent with the next request: it starts at 1, cleanLoad resets it and
     * onLoadDataMore increments it.
     */
    private var currentPage = 1
    /**
     * True when the latest request is a load-more, so its response is appended instead of
     * replacing the list.
     */
    private var isLoading = false
    private var lastPage = 1
    private lateinit var donationAdapter: DonationAdapter
    override fun setNestedScrollView(): NestedScrollView = findViewById(com.pelnorel.R.id.nestedScrollView)
    override fun setSwipeRefresh(): SwipeRefreshLayout = findViewById(com.pelnorel.R.id.swipeRefreshLayout)
    override fun setLoadMore(): SpinKitView = findViewById(com.pelnorel.R.id.spinKit)

    override fun onViewReady() {
        // A custom factory is needed because DonationViewModel takes a Context in its constructor.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return DonationViewModel(this@DonationActivity) as T
            }
        }).get(DonationViewModel::class.java)
        // Every published response ends the refresh indicator. If page 3 comes back with zero
        // items while isLoading is true, the spinner is hidden and load-more is disabled until
        // cleanLoad turns it back on.
        viewModel.respon.observe(this, Observer {
            isRefresh(false)
            // A response without pagination falls back to 1.
            lastPage = it.data?.pagination?.lastPage ?: 1
            if ((it.data?.data?.size ?: 0) > 0) {
                updateRecyclerView(it.data!!)
            } else {
                if (!isLoading) {
                    emptyPageShow()
                } else {
                    showLoadMore(false)
                    setEnableLoadMore(false)
                }
            }
        })
        viewModel.list(currentPage)
    }

    /**
     * The append branch relies on donationAdapter having been created by an earlier first-page
     * response, because reading an unset lateinit property throws.
     */
    private fun updateRecyclerView(donations: DonationModel.Data) {
        if (isLoading) {
            showLoadMore(false)
            isLoading = true
            donationAdapter.addItem(donations.data!!)
        } else {
            // A new adapter replaces every row, and this branch also swaps the shimmer placeholder
            // and error layout for the list.
            donationAdapter = DonationAdapter(this, donations.data!!, this)
            findViewById<LinearLayout>(com.pelnorel.R.id.ll_error).visibility = View.GONE
            findViewById<NestedScrollView>(com.pelnorel.R.id.nestedScrollView).visibility = View.VISIBLE
            findViewById<RecyclerView>(com.pelnorel.R.id.recyclerView).adapter = donationAdapter
            findViewById<RecyclerView>(com.pelnorel.R.id.recyclerView).layoutManager = LinearLayoutManager(this)

            findViewById<View>(com.pelnorel.R.id.product_shimmer).clearAnimation()
            findViewById<View>(com.pelnorel.R.id.product_shimmer).visibility = View.GONE
        }

    }

    override fun onItemClicked(data: DonationModel.Data.Res) {
        // The tapped item is passed to DonationDetailActivity as an extra under the key "data".
        AnkoInternals.internalStartActivity(this, DonationDetailActivity::class.java, arrayOf("data" to data))
    }

    /**
     * This runs only for an empty first page. It hides the list and the placeholder and shows the
     * error layout.
     */
    private fun emptyPageShow() {
        findViewById<LinearLayout>(com.pelnorel.R.id.ll_error).visibility = View.VISIBLE
        findViewById<View>(com.pelnorel.R.id.product_shimmer).clearAnimation()
        findViewById<View>(com.pelnorel.R.id.product_shimmer).visibility = View.GONE
        findViewById<RecyclerView>(com.pelnorel.R.id.recyclerView).visibility = View.GONE
    }

    override fun onPullRefresh() {
        cleanLoad()
    }

    /**
     * Clearing isLoading makes the next response rebuild the adapter. Load-more is re-enabled
     * because an earlier empty page may have switched it off.
     */
    private fun cleanLoad() {
        currentPage = 1
        isLoading = false
        setEnableLoadMore(true)
        viewModel.list(currentPage)
    }

    /**
     * The page is advanced before the request, and isLoading is set so that the observer appends
     * the result.
     */
    override fun onLoadDataMore() {
        currentPage += 1
        isLoading = true
        viewModel.list(currentPage)
    }

    override fun setLayoutResource(): Int {
        return com.pelnorel.R.layout.activity_donation
    }
}
