/*
 * Shows a two-column product feed that loads pages from ProductViewModel, with pull-to-refresh and
 * load-more at the bottom. Every request sends the current page along with the fixed filter
 * fields. One LiveData observer handles all results and uses isLoading to decide whether to append
 * to the adapter or rebuild the list. A pull refresh goes back to page 1, and an empty page during
 * load-more turns load-more off until the next refresh. Tapping a product opens its detail screen
 * by slug.
 */
package com.pelnorel.ui.feed

import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnorel.R
import com.pelnorel.adapter.ProductAdapter
import com.pelnorel.model.product.ProductModel
import com.pelnorel.model.product.ProductModelProduct
import com.pelnorel.ui.base.RecyclerFragmentNew
import com.pelnorel.ui.product.ProductDetailActivity
import com.pelnorel.ui.product.ProductViewModel
import com.pelnorel.utils.WrapStaggeredGridLayoutManager
import com.github.ybq.android.spinkit.SpinKitView
import kotlinx.android.synthetic.main.fragment_feed.*

import org.jetbrains.anko.startActivity

class FeedFragment : RecyclerFragmentNew(), ProductAdapter.Listener {

    /**
     * One-based page number sent to the API; it is reset to 1 on refresh and incremented before
     * each load-more request.
     */
    private var page = 1
    private var search = ""
    private var minPrice = ""
    private var maxPrice = ""
    private var brand = ""
    private var category = ""
    /**
     * Filter and sort values sent with every request; sort defaults to newest, and limit is the
     * page size, passed as text.
     */
    private var sort = "newest"
    private var sortType = -1
    private var brandType = ""
    private var statusPromo = ""
    private var limit = "10"
    private var isSaveKeyword = false
    private var from = ""
    private var brandName = ""
    /**
     * Becomes true once a load-more request is made and stays true until cleanLoad, so every
     * result in between is appended instead of replacing the list.
     */
    private var isLoading = false
    private var isDataExist = false

    private lateinit var viewModel: ProductViewModel
    private lateinit var productAdapter: ProductAdapter

    override fun setLayoutResource() = R.layout.fragment_feed

    override fun setNestedScrollView(): NestedScrollView = nestedScrollView

    override fun setSwipeRefresh(): SwipeRefreshLayout = swipeRefreshLayout

    override fun setLoadMore(): SpinKitView = spinKit

    override fun onViewReady() {
        // A custom factory is needed because ProductViewModel takes the activity and token; a
        // missing token stays null, so a guest is served by the public API.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return ProductViewModel(requireActivity(), preference.token) as T
            }
        }).get(ProductViewModel::class.java).apply { mContext = requireActivity() }

        viewModel.data.observe(this, Observer {
            isRefresh(false)
            // A non-empty page is shown, while an empty one means either no results on the first
            // page or the end of the list during load-more. For example, if page 4 returns zero
            // products, the spinner hides and load-more stays off until a pull refresh calls
            // cleanLoad.
            val dataSize = it.data?.product?.size ?: 0
            if (dataSize > 0) {
                updateRecyclerView(it)
            } else {
                if (!isLoading) {
                    emptyPageShow()
                } else {
                    showLoadMore(false)
                    setEnableLoadMore(false)
                }
            }
        })

        viewModel.load(
            page.toString(),
            search,
            minPrice,
            maxPrice,
            brand,
            category,
            sort,
            limit,
            brandType,
            statusPromo
        )
    }

    private fun updateRecyclerView(product: ProductModel) {
        isDataExist = true
        // Load-more results are appended to the adapter created by an earlier first-page result;
        // otherwise a new adapter replaces the list, which is how a refresh discards old pages.
        if (isLoading) {
            showLoadMore(false)
            isLoading = true
            productAdapter.addItem(product.data?.product!!)
        } else {
            productAdapter = ProductAdapter(
                requireActivity(),
                product.data?.product!!, this
            )
            ll_error.visibility = View.GONE
            nestedScrollView.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
            recyclerView.adapter = productAdapter
            // Two columns, vertical.
            recyclerView.layoutManager = WrapStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        }
    }

    override fun onItemClicked(data: ProductModelProduct) {
        requireActivity().startActivity<ProductDetailActivity>(
            "slug" to data.slug
        )
    }

    private fun emptyPageShow() {
        ll_error.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    override fun onPullRefresh() {
        cleanLoad()
    }

    private fun cleanLoad() {
        page = 1
        isLoading = false
        setEnableLoadMore(true)
        viewModel.load(
            page.toString(),
            search,
            minPrice,
            maxPrice,
            brand,
            category,
            sort,
            limit,
            brandType,
            statusPromo
        )
    }

    override fun onLoadDataMore() {
        page++
        isLoading = true

        viewModel.load(
            page.toString(),
            search,
            minPrice,
            maxPrice,
            brand,
            category,
            sort,
            limit,
            brandType,
            statusPromo
        )
    }
}
