/*
 * Shows one store's products in a two-column grid and pages through results that
 * StoreProductViewModel loads, with sorting and a price-range filter. The store passed in the
 * intent supplies the id sent with every request, and every load passes the same page, search,
 * price, brand, category, sort and limit fields held here. Results come back through the view
 * model's LiveData observer. Depending on isLoading, the observer either builds a new adapter or
 * appends to the existing one. Pull-to-refresh, sort or filter changes, and reset all go through
 * cleanLoad, which restarts at page 1, while load-more increments the page.
 */
package com.pelnorel.ui.storeproduct

import android.annotation.SuppressLint
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.pelnorel.R
import com.pelnorel.adapter.ProductAdapter
import com.pelnorel.model.product.ProductModel
import com.pelnorel.model.product.ProductModelProduct
import com.pelnorel.model.store.StoreModel
import com.pelnorel.ui.base.RecyclerActivity
import com.pelnorel.ui.product.ProductDetailActivity
import com.pelnorel.utils.WrapStaggeredGridLayoutManager
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.garvoza.pelnorel.BMoney
import kotlinx.android.synthetic.main.activity_store_product.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class StoreProductActivity : RecyclerActivity(), ProductAdapter.Listener {
    override fun setLayoutResource(): Int {
        return R.layout.activity_store_product
    }

    override fun setRecyclerView(): XRecyclerView {
        return xRecyclerView
    }

    private lateinit var viewModel: StoreProductViewModel

    private lateinit var productAdapter: ProductAdapter

    private var storeId = ""
    /**
     * A value of -1 means no sort has been chosen. Any other value is an index into sort_array,
     * which doFilter maps to the sort key sent to the server.
     */
    private var sortType = -1
    private var page = 1
    private var search = ""
    /**
     * An empty string means no bound. doFilter leaves a bound empty when the slider sits at 0 or
     * 1000000.
     */
    private var minPrice = ""
    private var maxPrice = ""
    private var brand = ""
    private var category = ""
    private var sort = ""
    private var limit = "10"
    /**
     * Set to true by onLoadDataMore and cleared only by cleanLoad. It tells the observer to append
     * results instead of rebuilding the list.
     */
    private var isLoading = false
    /**
     * Built on first use and reused, so slider positions persist between openings. doResetFilter
     * clears it so the next opening starts fresh.
     */
    private var filterMDialog: MaterialDialog? = null

    override fun onViewReady() {
        // The "store" extra is required, and the non-null assertion throws if it is missing.
        val store: StoreModel.Data = intent.getParcelableExtra("store")!!
        storeId = store.id.toString()
        tv_title.text = store.toko.toString()
        // The filter and sort bar stays hidden until the first successful load makes it visible in
        // updateRecyclerView.
        filter_sort.visibility= View.GONE
        iv_is_sort.visibility = View.GONE
        iv_is_filter.visibility = View.GONE
        tv_reset.visibility = View.GONE
        tv_reset.onClick { doResetFilter() }
        mrl_filter.onClick { showFilterDialog() }
        mrl_sort.onClick { showSortDialog() }
        // A custom factory is needed because the view model is built with this activity and the
        // stored token, using an empty token when none is saved.
        viewModel =  ViewModelProviders.of(this, object: ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return StoreProductViewModel (
                        this@StoreProductActivity,
                        preference.token ?: ""
                ) as T
            }
        }).get(StoreProductViewModel::class.java)

        viewModel.data.observe(this, Observer {

            // Ends the pull-to-refresh indicator whatever the response code.
            xRecyclerView.refreshComplete()

            when(it.code){
                200 -> updateRecyclerView(it)
                else -> {
                    // A failed first page shows the empty page. A failed later page disables
                    // load-more, so paging stops there.
                    if (!isLoading) emptyPageShow() else { xRecyclerView.setLoadingMoreEnabled(false) }
                }
            }

        })

        viewModel.load (
                page.toString(),
                search,
                minPrice,
                maxPrice,
                brand,
                category,
                sort,
                limit,
                storeId
        )
    }

    @SuppressLint("WrongConstant")
    private fun updateRecyclerView(product: ProductModel){

        // Append path, which relies on an adapter created by an earlier first-page response.
        if (isLoading){

            xRecyclerView.loadMoreComplete()

            isLoading = true
            // Throws if the response carries no product list.
            productAdapter.addItem(product.data?.product!!)

        } else {

            // Each first-page load replaces the adapter, discarding any pages appended before.
            productAdapter = ProductAdapter(
                    this,
                    product.data?.product!!,
                    this
            )

            ll_error.visibility = View.GONE

            xRecyclerView.apply {
                visibility = View.VISIBLE
                adapter = productAdapter
                layoutManager = WrapStaggeredGridLayoutManager(2, GridLayoutManager.VERTICAL)
            }

            product_shimmer.clearAnimation()
            product_shimmer.visibility = View.GONE
            filter_sort.visibility= View.VISIBLE
        }
    }
    private fun showSortDialog(){

        // Picking an item applies it at once, without a confirm button, and reloads through
        // doFilter.
        val materialDialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
                .cornerRadius(16f)
                .title(R.string.sort)
                .listItemsSingleChoice(
                        R.array.sort_array,
                        initialSelection = sortType,
                        waitForPositiveButton = false
                ) { _, index, _ ->
                    sortType = index
                    doFilter()
                }
        materialDialog.show()
    }

    private fun showFilterDialog(){

        // setupFilter runs only when the dialog is created; a reused dialog keeps its listener and
        // slider values.
        if (filterMDialog==null){
            val materialDialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
                    .cornerRadius(16f)
                    .customView(R.layout.bottomsheet_filter)
                    .positiveButton(R.string.set) { doFilter() }
            materialDialog.show()
            filterMDialog = materialDialog
            setupFilter()
        } else {
            filterMDialog?.show()
        }
    }

    private fun setupFilter(){
        val seek = filterMDialog?.findViewById<CrystalRangeSeekbar>(R.id.range_seekbar)!!
        val etMin = filterMDialog?.findViewById<TextView>(R.id.et_min)!!
        val etMax = filterMDialog?.findViewById<TextView>(R.id.et_max)!!
        seek.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
            override fun valueChanged(minValue: Number?, maxValue: Number?) {
                // Mirrors the slider's current bounds in the text fields while it is dragged.
                etMin.text = BMoney.normal(minValue.toString())
                etMax.text = BMoney.normal(maxValue.toString())
            }
        })
    }

    override fun onItemClicked(data: ProductModelProduct) {
        // The product slug is the only extra the detail screen receives.
        startActivity<ProductDetailActivity>(
            "slug" to data.slug
        )
    }

    private fun emptyPageShow(){

        ll_error.visibility = View.VISIBLE
        product_shimmer.clearAnimation()
        product_shimmer.visibility = View.GONE
        xRecyclerView.visibility = View.GONE

    }

    override fun onPullRefresh() {

        cleanLoad()
    }

    private fun cleanLoad(){

        // Restarts paging and re-enables load-more, which a failed later page may have disabled.
        page = 1
        isLoading = false
        xRecyclerView.setLoadingMoreEnabled(true)

        viewModel.load (
                page.toString(),
                search,
                minPrice,
                maxPrice,
                brand,
                category,
                sort,
                limit,
                storeId
        )
    }

    override fun onLoadDataMore() {

        // Incremented before the request. The isLoading flag makes the observer append the result.
        page ++
        isLoading = true

        viewModel.load (
                page.toString(),
                search,
                minPrice,
                maxPrice,
                brand,
                category,
                sort,
                limit,
                storeId
        )
    }

    private fun doFilter(){

        // With -1 the previous sort key is kept. For example, index 2 sends "lowest" and shows the
        // third sort_array label.
        when(sortType){
            -1 -> {}
            else -> {
                sort = when(sortType){
                    0 -> "newest"
                    1 -> "best_seller"
                    2 -> "lowest"
                    3 -> "higest"
                    else -> "newest"
                }

                iv_is_sort.visibility = View.VISIBLE
                tv_sort.text = resources.getStringArray(R.array.sort_array)[sortType]
                tv_reset.visibility = View.VISIBLE
            }
        }

        // This is null if the filter dialog was never built, which leaves minPrice empty.
        val minV = filterMDialog?.findViewById<CrystalRangeSeekbar>(R.id.range_seekbar)?.selectedMinValue

        minPrice = if (minV==null || minV == 0) "" else minV.toString()

        val maxV = filterMDialog?.findViewById<CrystalRangeSeekbar>(R.id.range_seekbar)?.selectedMaxValue

        // 0 and 1000000 count as the slider's ends, meaning no bound. For example, a selection of
        // 50000 to 1000000 gives minPrice "50000" and maxPrice "".
        maxPrice = if (maxV==null || maxV == 1000000) "" else maxV.toString()
        // The filter indicator appears only when both bounds are set. A one-sided range is still
        // sent, but without the indicator.
        if (minPrice!="" && maxPrice!=""){
            iv_is_filter.visibility = View.VISIBLE
            tv_reset.visibility = View.VISIBLE
        }
        cleanLoad()
    }

    private fun setSortColor(){

        // Both lookups throw if the filter dialog has not been built.
        val all = filterMDialog?.findViewById<RadioButton>(R.id.rd_all)!!
        val priodity = filterMDialog?.findViewById<RadioButton>(R.id.rd_priority)!!

        all.textColor = ContextCompat.getColor (
                this,
                R.color.black
        )

        priodity.textColor = ContextCompat.getColor (
                this,
                R.color.black
        )
    }

    private fun doResetFilter(){
        // Dropping the dialog discards the slider positions, so showFilterDialog builds a new one
        // next time.
        filterMDialog = null
        sort = ""
        minPrice = ""
        maxPrice = ""
        sortType = -1
        iv_is_sort.visibility = View.GONE
        iv_is_filter.visibility = View.GONE
        tv_sort.text = getString(R.string.sort)
        tv_reset.visibility = View.GONE
        cleanLoad()
    }
}
