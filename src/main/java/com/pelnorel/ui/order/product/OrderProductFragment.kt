/*
 * Shows the signed-in member's product orders in a paged list and keeps each row's discussion
 * marker in step with socket events and the discussion screen. onViewReady wires the adapter and
 * the view model once, then each load result arrives through the view model's LiveData and is
 * shown, appended or treated as the end of the list. page and isLoading together decide whether a
 * result replaces or extends the list: pull-to-refresh resets both, and load-more advances them.
 * Socket events arrive through EventBus, which is registered when the view is ready and
 * unregistered in onDestroy.
 */
package com.pelnorel.ui.order.product

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnorel.R
import com.pelnorel.adapter.OrderProductAdapter
import com.pelnorel.model.order.OrderProdukModelData
import com.pelnorel.model.order.OrderProdukModelResult
import com.pelnorel.socket.SocketModel
import com.pelnorel.ui.base.RecyclerFragmentNew
import com.pelnorel.ui.order.detail.OrderDetailActivity
import com.pelnorel.ui.product_discus.ProductDiscusActivity
import com.github.ybq.android.spinkit.SpinKitView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class OrderProductFragment : RecyclerFragmentNew(), OrderProductAdapter.Listener {

    private lateinit var orderAdapter : OrderProductAdapter
    private lateinit var viewModel: OrderProductViewModel
    private var recyclerView: RecyclerView? = null
    /**
     * False until the first non-empty page is shown; while false an empty result means there are
     * no orders at all, and once true it means the end of the list.
     */
    private var isLoading: Boolean? = null
    private var REQUEST_CODE_DISCUS = 100
    /**
     * 1-based page number sent to the server, with length rows per page; for example, page 3 asks
     * for rows 21 to 30.
     */
    private var page = 1
    private var length = 10
    private var search = ""
    private var startDate = ""
    private var endDate = ""
    private var selectedItem:View? = null

    override fun setNestedScrollView(): NestedScrollView = view!!.findViewById(R.id.nestedScrollView)

    override fun setSwipeRefresh(): SwipeRefreshLayout = view!!.findViewById(R.id.swipeRefreshLayout)

    override fun setLoadMore(): SpinKitView = view!!.findViewById(R.id.spinKit)

    override fun setLayoutResource(): Int = R.layout.order_product_fragment

    override fun onViewReady() {
        // EventBus throws EventBusException when a subscriber is registered twice, which can
        // happen because onViewReady may run again for the same fragment.
        try { EventBus.getDefault().register(this) }catch (e:EventBusException){}

        isLoading = false
        // The null check makes the setup run only once, so orderAdapter and viewModel are
        // initialised before any later callback uses them.
        if (recyclerView == null) {
            recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
            orderAdapter = OrderProductAdapter(context!!, this)
            recyclerView?.adapter = orderAdapter
            // The factory supplies the context and token that OrderProductViewModel needs, and
            // ViewModelProviders keeps the same instance for this fragment.
            viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return OrderProductViewModel(context!!, preference.token?:"") as T
                }
            }).get(OrderProductViewModel::class.java)
            viewModel.data.observe(this, Observer {
                isRefresh(false)
                // Both data and its res list must be non-null here. For an empty page, if nothing
                // has been shown yet the error layout appears; otherwise load-more is hidden and
                // switched off until a pull-to-refresh turns it on again.
                if (it!!.res!!.isEmpty()) {
                    if (!isLoading!!) {
                        emptyShow()
                    } else {
                        showLoadMore(false)
                        setEnableLoadMore(false)
                    }
                } else {
                    updateRecyclerView(it)
                }
            })

            viewModel.load(page.toString(), length.toString(), search, startDate, endDate)
            // The refresh view in the error layout repeats the request with the current page and
            // filters.
            requireView().findViewById<TextView>(R.id.refresh).onClick {
                viewModel.load(page.toString(), length.toString(), search, startDate, endDate)
            }
        }
    }

    private fun updateRecyclerView(data: OrderProdukModelData?) {
        requireView().findViewById<SpinKitView>(R.id.spin_kit).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
        if (recyclerView != null) {
            // The first result fills the adapter and reveals the list; any later result while
            // isLoading is true appends. For example, page 1 calls initItem and page 2 calls
            // addItem.
            if (!isLoading!!) {
                showLoadMore(false)
                isLoading = true
                data?.res?.let { orderAdapter.initItem(it) }
                requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
                recyclerView!!.visibility = View.VISIBLE
                recyclerView!!.layoutManager = LinearLayoutManager(requireActivity())
            } else {
                showLoadMore(false)
                isLoading = true
                data?.res?.let { orderAdapter.addItem(it) }
            }
        }
    }

    private fun emptyShow() {
        requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        requireView().findViewById<SpinKitView>(R.id.spin_kit).visibility = View.GONE
    }

    /**
     * Reset to the first page with isLoading false, so the next result replaces the list rather
     * than appending to it.
     */
    override fun onPullRefresh() {
        page = 1
        isLoading = false
        setEnableLoadMore(true)
        viewModel.load(page.toString(), length.toString(), search, startDate, endDate)
    }

    /**
     * Setting isLoading before the request makes the reply go down the append path, or the
     * end-of-list path if it is empty.
     */
    override fun onLoadDataMore() {
        page++
        isLoading = true
        viewModel.load(page.toString(), length.toString(), search, startDate, endDate)
    }

    override fun onItemClicked(data: OrderProdukModelResult, itemView:View) {
        selectedItem = itemView
        // The row's read_status view is hidden straight away, before the detail screen opens.
        selectedItem?.findViewById<View>(R.id.read_status)?.visibility = View.GONE
        AnkoInternals.internalStartActivity(requireActivity(), OrderDetailActivity::class.java, arrayOf("idOrder" to data.idOrder))
    }

    /**
     * The discussion screen is started for a result so that onActivityResult can update this
     * order's row when it returns.
     */
    override fun onItemDiscusClicked(data: OrderProdukModelResult) {
        startActivityForResult(
            AnkoInternals.createIntent(requireActivity(), ProductDiscusActivity::class.java, arrayOf("id_order" to data.idOrder)),
            REQUEST_CODE_DISCUS
        )
    }

    private fun updateList(socketModel: SocketModel) {
        orderAdapter.updateReadDiscuss(socketModel.idOrder, 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==REQUEST_CODE_DISCUS && resultCode== Activity.RESULT_OK){
            // If the extra is missing, toString on null gives the text "null", and that text is
            // passed to the adapter.
            val idOrder = data?.getStringExtra("idOrder").toString()
            orderAdapter.updateReadDiscuss(idOrder, 0)
        }
    }

    @Subscribe
    fun onDiscussReceive(event: SocketModel){
        // By default EventBus calls subscribers on the posting thread, so the adapter update is
        // moved to the UI thread.
        requireActivity().runOnUiThread {
            Log.d("MASHOK",event.toString())
            updateList(event)
        }
    }
}
