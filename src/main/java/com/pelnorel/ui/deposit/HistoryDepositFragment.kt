/*
 * Shows a deposit history screen with three tabs (finished history, top-ups and withdrawals) in
 * one XRecyclerView, loading pages through DepositHistoryViewModel. Tab selection,
 * pull-to-refresh, load-more and a confirmed payment all reset or advance the page and then call
 * loadPage, which asks the loader for currentSelectedTab. Observers on the history, topup and
 * withdraw live data then show the empty layout, turn off load-more, or pass the page to an update
 * method. The shared isLoading flag decides whether a result builds a new adapter or is appended,
 * so it must be reset before each fresh load.
 */
package com.pelnorel.ui.deposit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.pelnorel.R
import com.pelnorel.adapter.HistoryDepositAdapter
import com.pelnorel.model.deposit.DepositModelPembayaran
import com.pelnorel.model.deposit.HistoryDepositModelData
import com.pelnorel.model.deposit.HistoryTopUpWithDrawModel
import com.pelnorel.ui.base.RecyclerFragment
import com.pelnorel.ui.payment.PaymentActivity
import com.google.android.material.tabs.TabLayout
import com.jcodecraeer.xrecyclerview.XRecyclerView

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_history_deposit.view.*
import org.jetbrains.anko.internals.AnkoInternals

class HistoryDepositFragment : RecyclerFragment(), HistoryDepositAdapter.Listener {

    override fun setRecyclerView(): XRecyclerView = requireView().recyclerView

    override fun setLayoutResource(): Int =
        R.layout.fragment_history_deposit

    lateinit var viewModel: DepositHistoryViewModel
    val DEFAULT_TOPUP = "topup"
    private var defaultView = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the argument is absent, getString gives null and toString turns it into the text
        // "null", which never equals DEFAULT_TOPUP, so the history tab loads.
        defaultView = arguments?.getString("defaultView").toString()
    }

    override fun onViewReady() {
        initComponents()
        // The factory passes the context and the saved token, or an empty string when the token is
        // null; mContext is then set on the provided instance.
        viewModel =
            ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T =
                    DepositHistoryViewModel(context!!, getPreference().token ?: "") as T
            }).get(DepositHistoryViewModel::class.java).apply { mContext = requireActivity() }

        viewModel.history.observe(this, Observer {
            requireView().recyclerView?.apply {
                refreshComplete()
            }
            // A null res skips this branch, so the update method shows an empty list rather than
            // the error layout. With isLoading true an empty page ends paging; with it false the
            // first page is empty.
            if (it.res?.size == 0) {
                if(isLoading){
                    requireView().recyclerView?.apply {
                        setLoadingMoreEnabled(false)
                    }
                }else{
                    emptySHow()
                }
            } else {
                updateRecyclerViewHistory(it)
            }
        })
        viewModel.topup.observe(this, Observer {
            requireView().recyclerView?.apply {
                refreshComplete()
            }
            // As in the history observer, an empty top-up page during paging only turns off
            // load-more.
            if (it.data?.data?.size == 0) {
                if(!isLoading){
                    emptySHow()
                } else {
                    requireView().recyclerView?.setLoadingMoreEnabled(false)
                }
            } else {
                updateRecyclerViewTopUpWithDraw(it)
            }
        })

        // Withdrawals share the top-up model and update method, so they differ only in which
        // loader filled this live data.
        viewModel.withdraw.observe(this, Observer {
            requireView().recyclerView?.apply {
                refreshComplete()
            }
            if (it.data?.data?.size == 0) {
                if(!isLoading){
                    emptySHow()
                } else {
                    requireView().recyclerView?.setLoadingMoreEnabled(false)
                }
            } else {
                updateRecyclerViewTopUpWithDraw(it)
            }
        })

        if (defaultView == DEFAULT_TOPUP) {
            // Tab index 1 is the top-up tab. The tab listener is already attached, so selecting it
            // also runs the listener, which loads the top-ups.
            val tab = requireView().tabLayout.getTabAt(1)
            tab?.select()
        } else {
            // Adding the first tab selects it before the listener exists, so nothing loads from
            // that selection; the history page is requested here instead.
            viewModel.loadHistory(page.toString(), length.toString(), search, startDate, endDate)
        }
    }

    private fun initComponents() {
        // Tab order must match currentSelectedTab: 0 finished history, 1 top-up, 2 withdraw.
        requireView().tabLayout.addTab(requireView().tabLayout.newTab().setText(resources.getString(R.string.finish)))
        requireView().tabLayout.addTab(requireView().tabLayout.newTab().setText(resources.getString(R.string.top_up)))
        requireView().tabLayout.addTab(requireView().tabLayout.newTab().setText(resources.getString(R.string.withdraw)))
        val tabsCount: Int = requireView().tabLayout.tabCount
        for (i in 0..tabsCount - 1) {
            // Child 0 of the TabLayout is taken as the strip holding one view per tab, so index i
            // reaches the tab added at i.
            val vgTab: ViewGroup =
                requireView().tabLayout.getChildAt(0) as ViewGroup
            val tabView: View = vgTab.getChildAt(i)
            val layoutParams: ViewGroup.MarginLayoutParams =
                tabView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(10, 0, 10, 0)
            tabView.requestLayout()

            val tabStrip = requireView().tabLayout.getChildAt(0) as LinearLayout
            val layoutTab = tabStrip.getChildAt(i) as LinearLayout
            // Child 1 of each tab view is cast to its TextView; turning off all caps keeps the
            // strings' own casing.
            val layoutTextAndImageTab = layoutTab.getChildAt(1) as TextView
            layoutTextAndImageTab.isAllCaps = false
        }
        requireView().tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Any position other than 0 or 1, a null tab included, becomes the withdraw tab.
                // Reselecting does nothing, so tapping the current tab does not reload.
                when (tab?.position) {
                    0 -> {
                        currentSelectedTab = 0
                        refreshPage()
                        loadPage()
                    }
                    1 -> {
                        currentSelectedTab = 1
                        refreshPage()
                        loadPage()
                    }
                    else -> {
                        currentSelectedTab = 2
                        refreshPage()
                        loadPage()
                    }
                }
            }

        })
    }

    /**
     * Hides the list and shows ll_error; both update methods undo this when a non-empty result
     * arrives.
     */
    private fun emptySHow() {
        requireView().ll_error.apply {
            visibility = View.VISIBLE
        }
        requireView().recyclerView?.apply {
            visibility = View.GONE
        }
    }

    private var page = 1
    /**
     * Page size for every loader; search, startDate and endDate are never reassigned in this
     * class, so each request sends their initial values.
     */
    private var length = 100
    private var search = ""
    private var startDate = ""
    private var endDate = ""
    /**
     * False means the next result starts a new list; true means it is appended. After page 1 is
     * shown it is true, so page 2 adds rows until refreshPage sets it false.
     */
    private var isLoading = false

    private lateinit var historyAdapter: HistoryDepositAdapter
    private var currentSelectedTab = 0
    //0 = HISTORY
    //1 = TOP UP
    //2 = WITHDRAW

    private fun updateRecyclerViewHistory(history: HistoryDepositModelData?) {
        requireView().recyclerView.apply {
            visibility = View.VISIBLE
            // Load-more stays on after every result, so the next page can be asked for. Only an
            // empty page while paging turns it off, until refreshPage turns it back on.
            setLoadingMoreEnabled(true)
        }
        requireView().ll_error.visibility = View.GONE
        // Setting isLoading true in both branches keeps later pages appending until refreshPage
        // resets it.
        if (isLoading) {
            requireView().recyclerView?.apply {
                loadMoreComplete()
            }
            isLoading = true
            historyAdapter.addItemHistory(history?.res ?: ArrayList())
        } else {
            // View type 1 with no listener, so finished history rows have no confirm action.
            historyAdapter = HistoryDepositAdapter(context!!, 1, null)
            // The true flag makes RecyclerView remove the old adapter's views, which may be of
            // another row type after a tab change.
            requireView().recyclerView.swapAdapter(historyAdapter, true)
            requireView().recyclerView?.loadMoreComplete()
            isLoading = true
            historyAdapter.itemsHistory = history?.res ?: ArrayList()
            requireView().recyclerView?.apply {
                visibility = View.VISIBLE
                layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            }
        }
    }

    private fun updateRecyclerViewTopUpWithDraw(history: HistoryTopUpWithDrawModel?) {
        requireView().recyclerView.apply {
            visibility = View.VISIBLE
            setLoadingMoreEnabled(true)
        }
        requireView().ll_error.visibility = View.GONE
        if (isLoading) {
            requireView().recyclerView?.apply {
                loadMoreComplete()
            }
            isLoading = true
            historyAdapter.addItemHTopUpWithDraw(history?.data?.data ?: ArrayList())
        } else {
            // View type 2 with this fragment as listener, so top-up and withdraw rows can reach
            // onConfirmPaymentClick.
            historyAdapter =
                HistoryDepositAdapter(context!!, 2, this@HistoryDepositFragment)
            requireView().recyclerView.swapAdapter(historyAdapter, true)
            requireView().recyclerView?.loadMoreComplete()
            isLoading = true
            historyAdapter.itemsTopUpWithDraw = history?.data?.data ?: ArrayList()
            requireView().recyclerView?.apply {
                visibility = View.VISIBLE
                layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            }
        }
    }

    private var REQUEST_CODE_CONFIRM = 101
    override fun onConfirmPaymentClick(data: DepositModelPembayaran) {
        // The chosen payment goes into the intent as the "topUp" extra, and REQUEST_CODE_CONFIRM
        // ties the result back to onActivityResult.
        startActivityForResult(
            AnkoInternals.createIntent(requireActivity(), PaymentActivity::class.java, arrayOf("topUp" to data)),
            REQUEST_CODE_CONFIRM
        )
    }

    override fun onPullRefresh() {
        refreshPage()
        loadPage()
    }

    private fun refreshPage() {
        page = 1
        isLoading = false
        requireView().recyclerView?.setLoadingMoreEnabled(true)
    }

    override fun onLoadDataMore() {
        // After pages 1 and 2 this asks for page 3 with length 100; the result is appended, or
        // switches off load-more if empty.
        page++
        isLoading = true
        loadPage()
    }

    /**
     * Results arrive through the matching observer in onViewReady, not from this call.
     */
    private fun loadPage() {
        when (currentSelectedTab) {
            0 -> viewModel.loadHistory(
                page.toString(),
                length.toString(),
                search,
                startDate,
                endDate
            )
            1 -> viewModel.loadTopUp(page.toString(), length.toString(), search, startDate, endDate)
            2 -> viewModel.loadWithDraw(
                page.toString(),
                length.toString(),
                search,
                startDate,
                endDate
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancel, leaves the list unchanged.
        if (requestCode == REQUEST_CODE_CONFIRM && resultCode == Activity.RESULT_OK) {
            // After a confirmed payment, this reloads the selected tab from its first page.
            refreshPage()
            loadPage()
        }
    }
}
