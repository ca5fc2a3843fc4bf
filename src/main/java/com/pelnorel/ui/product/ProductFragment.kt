/*
 * Shows products in a two-column staggered grid, fetched page by page through ProductViewModel and
 * optionally filtered by a keyword from the fragment arguments. onViewReady creates the view
 * model, observes its data and requests page 1. Each emitted ProductModel either builds a new
 * adapter or, while isLoading is set, appends to the existing adapter. onPullRefresh restarts at
 * page 1, and onLoadDataMore asks for the next page.
 */
package com.pelnorel.ui.product

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.pelnorel.R
import com.pelnorel.adapter.ProductAdapter
import com.pelnorel.model.product.ProductModel
import com.pelnorel.model.product.ProductModelProduct
import com.pelnorel.ui.base.RecyclerFragment
import com.jcodecraeer.xrecyclerview.XRecyclerView
import org.jetbrains.anko.startActivity

class ProductFragment : RecyclerFragment(), ProductAdapter.Listener {
    private lateinit var viewModel: ProductViewModel
    private lateinit var productAdapter: ProductAdapter
    private var firstLoad = true
    private var page = 1
    /**
     * Every load sends all filter values as strings. Here only search ever changes, taken from the
     * keyword argument, and the empty values match the view model's defaults.
     */
    private var search = ""
    private var minPrice = ""
    private var maxPrice = ""
    private var brand = ""
    private var category = ""
    private var sort = ""
    private var limit = "10"

    /**
     * Set by onLoadDataMore and cleared by a successful response or a pull refresh. It decides
     * whether a result is appended or replaces the list, and whether a non-200 code shows the
     * error layout or only stops load-more.
     */
    private var isLoading = false

    override fun setLayoutResource() = R.layout.product_fragment

    override fun setRecyclerView(): XRecyclerView = requireView().findViewById(R.id.xRecyclerView)

    override fun onViewReady() {
        //get viewModel
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                // The token from preferences lets the view model pick the member API. The provider
                // keeps one instance per fragment, so this factory runs only when none exists yet.
                return ProductViewModel(requireActivity(), preference.getToken()) as T
            }
        }).get(ProductViewModel::class.java).apply { mContext = requireActivity() }
        viewModel.data.observe(viewLifecycleOwner, object : Observer<ProductModel> {
            override fun onChanged(model: ProductModel) {
                requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).refreshComplete()
                if (model.code == 200) {
                    updateRecyclerView(model)
                } else {
                    if (!isLoading) {
                        emptyPageShow()
                    } else {
                        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).setLoadingMoreEnabled(false)
                    }
                }
            }
        })

        //read search keyword from arguments
        arguments?.let {
            it.getString("keyword")?.let { keyword ->
                search = keyword
            }
        }

        viewModel.load(page.toString(), search, minPrice, maxPrice, brand, category, sort, limit)

    }

    private fun updateRecyclerView(product: ProductModel) {
        if (search != "" && firstLoad) {
            firstLoad = false
        }

        if (isLoading) {
            requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).loadMoreComplete()
            isLoading = false
            // Appends the next page, so the adapter built by an earlier successful load must
            // already be initialised.
            productAdapter.addItem(product.data?.product!!)
        } else {
            //InitRv
            productAdapter = ProductAdapter(requireActivity(), product.data?.product!!, this)
            requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).apply {
                visibility = View.VISIBLE
                adapter = productAdapter
                layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            }

            //StopShimmer
            requireView().findViewById<View>(R.id.product_shimmer).apply {
                this.clearAnimation()
                this.visibility = View.GONE
            }
        }
    }

    override fun onItemClicked(data: ProductModelProduct) {
        requireActivity().startActivity<ProductDetailActivity>("slug" to data.slug)
    }

    private fun emptyPageShow() {
        requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.product_shimmer).apply {
            this.clearAnimation()
            this.visibility = View.GONE
        }

        //hideRv
        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).apply {
            visibility = View.GONE
        }
    }

    override fun onPullRefresh() {
        page = 1
        isLoading = false
        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).setLoadingMoreEnabled(true)
        viewModel.load(page.toString(), search, minPrice, maxPrice, brand, category, sort, limit)
    }

    override fun onLoadDataMore() {
        // The page number is advanced before the request is made, so the first load-more after a
        // refresh asks for page 2.
        page++
        isLoading = true
        viewModel.load(page.toString(), search, minPrice, maxPrice, brand, category, sort, limit)
    }
}
