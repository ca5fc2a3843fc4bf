/*
 * Shows a paged list of digital orders. The fragment asks OrderDigitalViewModel to load a page,
 * observes its data LiveData, and then replaces the adapter's items, appends to them, or shows the
 * empty layout. The isLoading flag is the shared state: while it is false the next result replaces
 * the list, and once it is true results are appended. Pull-to-refresh resets page to 1 and
 * isLoading to false, while load-more increments page, so one observer serves both paths. Tapping
 * an item opens OrderDetailActivity.
 */
package com.pelnorel.ui.order.digital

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
import com.pelnorel.adapter.OrderDigitalAdapter
import com.pelnorel.model.order.OrderDigitalModelData
import com.pelnorel.model.order.OrderProdukModelResult
import com.pelnorel.ui.base.RecyclerFragmentNew
import com.pelnorel.ui.order.detail.OrderDetailActivity
import com.github.ybq.android.spinkit.SpinKitView

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class OrderDigitalFragment() : RecyclerFragmentNew(), OrderDigitalAdapter.Listener {

    private var recyclerView: RecyclerView? = null
    private lateinit var orderAdapter: OrderDigitalAdapter
    /**
     * Stays false until the first non-empty page is shown. It decides whether the observer
     * replaces the list or appends to it, and whether an empty result shows the empty layout or
     * only stops load-more.
     */
    private var isLoading = false
    lateinit var viewModel: OrderDigitalViewModel
    private var selectedItem: View? = null

    /**
     * Page number sent to the API, starting at 1; with length 10, page 3 asks for the third block
     * of ten orders.
     */
    private var page: Int = 1
    private var length: Int = 10
    private var search: String = ""
    private var startDate: String = ""
    private var endDate: String = ""

    override fun setNestedScrollView(): NestedScrollView = view!!.findViewById(R.id.nestedScrollView)

    override fun setSwipeRefresh(): SwipeRefreshLayout = view!!.findViewById(R.id.swipeRefreshLayout)

    override fun setLoadMore(): SpinKitView = view!!.findViewById(R.id.spinKit)

    override fun onViewReady() {
        // The null check makes the adapter, view model, observer and first request run only once
        // per fragment instance, even if onViewReady is called again.
        if(recyclerView == null) {
            recyclerView = view!!.findViewById(R.id.rv)

            orderAdapter = OrderDigitalAdapter(context!!, this)
            recyclerView?.adapter = orderAdapter

            viewModel = ViewModelProviders.of(this, object :
                ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(aClass: Class<T>): T {
                    // The factory ignores aClass and always builds OrderDigitalViewModel, passing
                    // the saved token or an empty string when the preference has none.
                    return OrderDigitalViewModel(context!!, getPreference().token ?: "") as T
                }
            }).get(OrderDigitalViewModel::class.java)

            viewModel.data.observe(this, Observer {
                isRefresh(false)
                // An empty page means nothing to show on a first load, or the end of the list
                // during load-more. For example, if page 2 comes back empty, load-more is turned
                // off until a pull refresh enables it again.
                if(it.res!!.size == 0){
                    if (!isLoading) {
                        emptyShow()
                    } else {
                        showLoadMore(false)
                        setEnableLoadMore(false)
                    }
                }else{
                    updateRecyclerView(it)
                }

            })

            viewModel.load(
                page = page.toString(),
                length = length.toString(),
                search = search,
                startDate = startDate,
                endDate = endDate
            )

            // The retry button reloads with the current values, so after a failed load-more it
            // asks for that same incremented page again.
            requireView().findViewById<TextView>(R.id.refresh).onClick {
                viewModel.load(
                    page = page.toString(),
                    length = length.toString(),
                    search = search,
                    startDate = startDate,
                    endDate = endDate
                )
            }
        }
    }

    private fun updateRecyclerView(data: OrderDigitalModelData?) {
        requireView().findViewById<SpinKitView>(R.id.spin_kit).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
        // For the first page, the adapter's items are replaced and the list is revealed; the
        // layout manager is attached here rather than at setup.
        if (!isLoading){
            showLoadMore(false)
            isLoading = true
            data?.res?.let { orderAdapter.initItem(it) }
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
            recyclerView?.let {
                it.visibility = View.VISIBLE
                it.layoutManager = LinearLayoutManager(requireActivity())
            }
        }else{
            // Later pages are added after the items the adapter already holds.
            showLoadMore(false)
            isLoading = true
            data?.res?.let { orderAdapter.addItem(it) }
        }
    }

    private fun emptyShow() {
        requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
        requireView().findViewById<SpinKitView>(R.id.spin_kit).visibility = View.GONE
        recyclerView?.visibility = View.GONE
    }

    override fun setLayoutResource(): Int = R.layout.order_digital_fragment

    override fun onPullRefresh() {
        // Resetting isLoading sends the next result through initItem, so it replaces the old list
        // instead of being appended to it.
        page = 1
        isLoading = false
        setEnableLoadMore(true)
        viewModel.load(
            page = page.toString(),
            length = length.toString(),
            search = search,
            startDate = startDate,
            endDate = endDate
        )
    }

    override fun onLoadDataMore() {
        page += 1
        // isLoading is set before the request so that the observer treats the result as an extra
        // page to append.
        isLoading = true
        viewModel.load(
            page = page.toString(),
            length = length.toString(),
            search = search,
            startDate = startDate,
            endDate = endDate
        )
    }

    override fun onItemClicked(data: OrderProdukModelResult, itemView: View) {
        selectedItem = itemView
        // Hides the unread marker on the tapped row right away, before the detail screen opens.
        itemView.findViewById<View>(R.id.read_status)?.visibility = View.GONE
        requireActivity().startActivity<OrderDetailActivity>(
            "idOrder" to data.idOrder, "isDigital" to true
        )
        data.isRead?.toInt()
    }
}
