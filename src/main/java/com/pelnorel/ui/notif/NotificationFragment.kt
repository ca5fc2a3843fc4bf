/*
 * Shows a paged list of notifications, filled from the data LiveData of a NotificationViewModel
 * that the fragment observes. Pull-to-refresh resets to page 1, while reaching the end raises the
 * page and sets isLoading so the next result is appended rather than replacing the adapter.
 * Tapping a row whitens its card and opens NotificationDetailActivity with a copy of that row. A
 * RESULT_OK answer lowers the unread badge in MainActivity. The view model is created in
 * onViewReady, which has to run before the refresh and load-more hooks call it.
 */
package com.pelnorel.ui.notif

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelnorel.R
import com.pelnorel.adapter.NotificationAdapter
import com.pelnorel.model.notif.NotificationModel
import com.pelnorel.model.notif.NotificationModelData
import com.pelnorel.ui.base.RecyclerFragmentNew
import com.pelnorel.ui.main.MainActivity
import com.github.ybq.android.spinkit.SpinKitView
import org.jetbrains.anko.support.v4.startActivityForResult

class NotificationFragment: RecyclerFragmentNew(), NotificationAdapter.Listener {

    private lateinit var notificationAdapter: NotificationAdapter
    private var isLoading: Boolean = false
    private lateinit var viewModel: NotificationViewModel
    private var page: Int = 1
    private var search: String = ""
    /**
     * Page size sent to the server as text, here 10 items a page.
     */
    private var length: String = "10"
    private var totalRead: Int = 0
    /**
     * Lets onActivityResult pick out results coming back from the detail screen.
     */
    private val REQUEST_CODE_NOTIF: Int = 100

    override fun setLayoutResource(): Int {
        return R.layout.fragment_notification
    }

    override fun setNestedScrollView(): NestedScrollView {
        return view!!.findViewById(R.id.nestedScrollView)
    }

    override fun setSwipeRefresh(): SwipeRefreshLayout {
        return view!!.findViewById(R.id.swipeRefreshLayout)
    }

    override fun setLoadMore(): SpinKitView {
        return view!!.findViewById(R.id.spinKit)
    }

    override fun onViewReady() {

        // The view model's init already requests page 1, so the refresh indicator is shown without
        // an explicit load call here.
        isRefresh(true)
        // ViewModelProviders hands back a retained instance when one exists, so create runs only
        // the first time; apply then points mContext at the current activity in both cases.
        viewModel = ViewModelProviders.of(this, object: ViewModelProvider.Factory {
            override fun <T: ViewModel?> create(modelClass: Class<T>): T {
                return NotificationViewModel(requireActivity(), preference.token ?: "") as T
            }
        }).get(NotificationViewModel::class.java).apply { mContext = requireActivity() }

        viewModel.data.observe(this, Observer {

            this.isRefresh(false)
            // A missing body or list counts as an empty page.
            val size = it.data?.data?.size ?: 0
            if (size > 0) {
                updateRecyclerView(it)
            } else if (isLoading) {
                showLoadMore(false)
                setEnableLoadMore(false)
            }
        })
    }

    private fun updateRecyclerView(res: NotificationModel) {

        // Load-more results are appended to the adapter built from an earlier first page.
        if (isLoading) {
            showLoadMore(false)
            isLoading = true
            notificationAdapter.addItem(res.data?.data ?: throw NullPointerException())
            return
        }

        // A first page, from init or a refresh, builds a new adapter that replaces the old list.
        notificationAdapter = NotificationAdapter(requireActivity(), res.data?.data ?: throw NullPointerException(), this)
        with(view!!.findViewById<RecyclerView>(R.id.recyclerView)) {
            visibility = View.VISIBLE
            adapter = notificationAdapter
            layoutManager = LinearLayoutManager(requireActivity())
        }
    }

    override fun onItemClicked(data: NotificationModelData, itemView: View) {

        itemView.findViewById<CardView>(R.id.mCardView)
            .setCardBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white))

        startActivityForResult<NotificationDetailActivity>(
            REQUEST_CODE_NOTIF, "data" to data.copy()
        )
        // The row counts as read from now on, so a second visit neither queues the read nor
        // lowers the badge again.
        data.isRead = "1"
    }

    override fun onPullRefresh() {
        cleanLoad()
    }

    private fun cleanLoad() {

        // After pages 1 to 3 were loaded, a refresh asks for page 1 again, and with isLoading
        // false the result rebuilds the adapter.
        page = 1
        isLoading = false
        setEnableLoadMore(true)
        viewModel.load(page.toString(), search, length)
    }

    override fun onLoadDataMore() {

        // From page 1 this requests page 2, and isLoading routes the result to addItem.
        page++
        isLoading = true
        viewModel.load(page.toString(), search, length)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK lowers the badge; a cancelled return leaves it unchanged.
        if (requestCode == REQUEST_CODE_NOTIF && resultCode == Activity.RESULT_OK) {
            totalRead += 1
            (requireActivity() as MainActivity).notifMinusOne()
        }
    }
}
