/*
 * Shows a paged two-column product grid, narrowed by intent extras and by sort and filter bottom
 * sheets. onViewReady reads the extras into the query fields, observes the view model's data and
 * starts the first load. Every later load sends the same ten query fields to viewModel.load. The
 * observer either builds a new adapter or appends to the current one, depending on isLoading,
 * which onLoadDataMore sets and cleanLoad clears. doFilter and doResetFilter rewrite the query
 * fields and then restart from page one through cleanLoad.
 */
package com.pelnorel.ui.product

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.pelnorel.R
import com.pelnorel.adapter.ProductAdapter
import com.pelnorel.model.product.ProductModel
import com.pelnorel.model.product.ProductModelProduct
import com.pelnorel.ui.base.RecyclerActivityNew
import com.pelnorel.utils.WrapStaggeredGridLayoutManager
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.github.ybq.android.spinkit.SpinKitView

import kotlinx.android.synthetic.main.activity_product.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class ProductActivity : RecyclerActivityNew(), ProductAdapter.Listener {

    /**
     * Set once any non-empty page arrives; onBackPressed needs it before it returns the keyword.
     */
    private var isDataExist = false
    /**
     * True while an appended page is awaited. It decides whether the observer appends or rebuilds,
     * and whether an empty result means the list has ended or the page is empty.
     */
    private var isLoading: Boolean = false
    /**
     * Set only when a keyword extra arrived, so onBackPressed returns only keywords that came in
     * through the intent.
     */
    private var isSaveKeyword = false
    private lateinit var viewModel: ProductViewModel
    private lateinit var productAdapter: ProductAdapter
    /**
     * Index into R.array.sort_array picked in the sort dialog. -1 means none, so doFilter leaves
     * sort untouched.
     */
    private var sortType = -1

    private lateinit var headerView: View

    private var from = ""
    private var brandName = ""

    private var page: Int = 1
    private var search: String = ""
    /**
     * An empty string means no price bound; doFilter fills both price fields from the seek bar.
     */
    private var minPrice: String = ""
    private var maxPrice: String = ""
    private var brand: String = ""
    private var category: String = ""
    private var sort: String = ""
    /**
     * "1" when the priority radio button is checked and "0" for any other choice. It stays empty
     * until a choice is made and again after a reset.
     */
    private var brandType: String = ""
    private var statusPromo: String = ""
    private var limit: String = "10"

    /**
     * Kept once built, so the seek bar and radio state survive reopening; doResetFilter nulls it
     * so the next open builds a fresh one.
     */
    private var filterMDialog: MaterialDialog? = null

    override fun setLayoutResource(): Int {
        return R.layout.activity_product
    }

    override fun setNestedScrollView(): NestedScrollView {
        return nestedScrollView
    }

    override fun setSwipeRefresh(): SwipeRefreshLayout {
        return swipeRefreshLayout
    }

    override fun setLoadMore(): SpinKitView {
        return spinKit
    }

    override fun onViewReady() {
        filter_sort.visibility = View.GONE
        iv_is_sort.visibility = View.GONE
        iv_is_filter.visibility = View.GONE
        tv_reset.visibility = View.GONE

        nestedScrollView.visibility = View.GONE

        tv_reset.onClick {
            doResetFilter()
        }

        mrl_filter.onClick {
            showFilterDialog()
        }

        mrl_sort.onClick {
            showSortDialog()
        }

        headerView = LayoutInflater.from(this).inflate(
            R.layout.recyclerview_product_header,
            findViewById<ViewGroup>(android.R.id.content),
            false
        )
        // A factory is needed because ProductViewModel takes constructor arguments. A missing
        // token stays null, so a guest is served by the public API.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return ProductViewModel(this@ProductActivity, preference.token) as T
            }
        }).get(ProductViewModel::class.java).apply { mContext = this@ProductActivity }

        // Every response ends the refresh spinner. Example: a first load with 0 products
        // (isLoading false) shows the empty page, while page 3 with 0 products (isLoading true)
        // hides load-more and disables it, leaving the list as it is.
        viewModel.data.observe(this, Observer { it ->
            isRefresh(false)
            val listCount = it.data?.product?.size ?: 0
            if (listCount > 0) {
                updateRecyclerView(it)
            } else if (!isLoading) {
                emptyPageShow()
            } else {
                showLoadMore(false)
                setEnableLoadMore(false)
            }
        })


        // A keyword extra both sets the search and marks it to be handed back on back press.
        intent?.getStringExtra("keyword")?.let {
            search = it
            isSaveKeyword = true
        }
        intent?.getStringExtra("brandSlug")?.let { brand = it }
        intent?.getStringExtra("sort")?.let { sort = it }
        intent?.getStringExtra("status_promo")?.let { statusPromo = it }

        val tvTitle = findViewById<TextView>(R.id.tv_title)

        // The title follows the from extra: brand entries show brandName, search shows the fixed
        // search string, and anything else shows the title extra. Without a from extra, the title
        // is not set here.
        intent?.getStringExtra("from")?.let {
            from = it
            when (from) {
                FROM_BRAND, FROM_SEARCH_BRAND -> {
                    brandName = intent?.getStringExtra("brandName").toString()

                    tvTitle.text = brandName

                }
                FROM_SEARCH -> {
                    tvTitle.text = getString(R.string.search_result)
                }
                else -> {
                    tvTitle.text = intent?.getStringExtra("title").toString()
                }
            }

        }

        // The first load uses page 1 and the extras read above; price, category and brandType are
        // still empty.
        viewModel.load(page.toString(), search, minPrice, maxPrice, brand, category, sort, limit, brandType, statusPromo)
    }

    /**
     * Both branches dereference product.data.product with !!; the observer calls this only when
     * that list has items.
     */
    private fun updateRecyclerView(product: ProductModel) {
        isDataExist = true
        // The append path relies on productAdapter already existing, because this lateinit is
        // assigned only in the else branch on an earlier first page.
        if (isLoading) {
            showLoadMore(false)
            isLoading = true
            productAdapter.addItem(product.data?.product!!)
        } else {
            // On a first page or refresh, a new adapter and layout manager replace the old ones,
            // the error view and shimmer are hidden, and the sort/filter bar appears.
            productAdapter = ProductAdapter(this, product.data?.product!!, this)
            ll_error.visibility = View.GONE
            nestedScrollView.visibility = View.VISIBLE
            with(recyclerView) {
                adapter = productAdapter
                layoutManager = WrapStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                visibility = View.VISIBLE
            }
            with(product_shimmer) {
                clearAnimation()
                visibility = View.GONE
            }
            filter_sort.visibility = View.VISIBLE
        }

    }

    private fun showSortDialog() {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(16f)

            title(R.string.sort)

            // Picking an entry stores its index and applies it at once through doFilter.
            listItemsSingleChoice(R.array.sort_array, initialSelection =  sortType ) { dialog, index, text ->
                sortType = index
                doFilter()
            }
        }
        dialog.show()
    }

    private fun showFilterDialog() {
        // setupFilter runs right after the first show and wires listeners on views found inside
        // this dialog. Later opens reuse the same dialog and keep its state.
        if (filterMDialog == null) {
            val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
                cornerRadius(16f)

                customView(R.layout.bottomsheet_filter)

                positiveButton(R.string.set) {
                    doFilter()
                }
            }

            dialog.show()
            filterMDialog = dialog
            setupFilter()

        } else {
            filterMDialog!!.show()
        }
    }

    private fun setupFilter() {
        val rangeSeekBar = filterMDialog!!.findViewById<CrystalRangeSeekbar>(R.id.range_seekbar)
        val vMin = filterMDialog!!.findViewById<TextView>(R.id.et_min)
        val vMax = filterMDialog!!.findViewById<TextView>(R.id.et_max)

        // The listener only updates the labels while dragging; doFilter reads the chosen values
        // back from the seek bar.
        rangeSeekBar.setOnRangeSeekbarChangeListener(FilterRangeListener(vMin, vMax))

        val radioBrandType = filterMDialog!!.findViewById<RadioGroup>(R.id.radio_brand_type)
        // The choice is stored at once but takes effect only when Set triggers doFilter.
        radioBrandType.setOnCheckedChangeListener { _, checkedId ->
            brandType = when (checkedId) {
                R.id.rd_priority -> {
                    "1"
                }
                else -> "0"
            }

            setSortColor()
        }

    }

    override fun onItemClicked(data: ProductModelProduct) {
        startActivity<ProductDetailActivity>("slug" to data.slug )
    }

    private fun emptyPageShow() {
        ll_error.visibility = View.VISIBLE
        with(product_shimmer) {
            clearAnimation()
            visibility = View.GONE
        }
        recyclerView.visibility = View.GONE
    }

    override fun onPullRefresh() {
        cleanLoad()
    }

    /**
     * Clearing isLoading makes the next response rebuild the adapter instead of appending, so a
     * refresh replaces the list.
     */
    private fun cleanLoad() {
        page = 1
        isLoading = false
        setEnableLoadMore(true)
        viewModel.load(page.toString(), search, minPrice, maxPrice, brand, category, sort, limit, brandType, statusPromo)
    }

    /**
     * Setting isLoading before the load makes the observer append the result; an empty page then
     * turns load-more off.
     */
    override fun onLoadDataMore() {
        page += 1
        isLoading = true
        viewModel.load(page.toString(), search, minPrice, maxPrice, brand, category, sort, limit, brandType, statusPromo)
    }

    override fun onBackPressed() {
        // All three must hold: a non-empty search, a keyword from the intent, and at least one
        // non-empty page. The caller then gets RESULT_OK with the keyword; otherwise back behaves
        // normally.
        if (search != "" && isSaveKeyword && isDataExist) {
            val returnIntent = Intent()
            returnIntent.putExtra("keyword", search)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun doFilter() {
        // Example: sortType 2 gives sort "lowest" and labels tv_sort with the third entry of
        // sort_array. An index outside 0..3 falls back to "newest".
        if (sortType != -1) {
            sort = when (sortType) {
                0 -> {
                    "newest"
                }
                1 -> {
                    "best_seller"
                }
                2 -> {
                    "lowest"
                }
                3 -> {
                    "higest"
                }
                else -> {
                    "newest"
                }
            }

            iv_is_sort.visibility = View.VISIBLE
            tv_sort.text = resources.getStringArray(R.array.sort_array)[sortType]
            tv_reset.visibility = View.VISIBLE
        }

        // filterMDialog is null when only sorting was used or after a reset; rangeSeekBar is then
        // null and both prices become empty.
        with(filterMDialog) {
            val rangeSeekBar = this?.findViewById<CrystalRangeSeekbar>(R.id.range_seekbar)
            // A minimum of 0 or a maximum of 1000000 is sent as an empty string. Example:
            // selecting 0 to 250000 sends minPrice "" and maxPrice "250000".
            minPrice = if (rangeSeekBar?.selectedMinValue != null && rangeSeekBar.selectedMinValue != 0) rangeSeekBar.selectedMinValue.toString() else ""
            maxPrice = if (rangeSeekBar?.selectedMaxValue != null && rangeSeekBar.selectedMaxValue != 1000000) rangeSeekBar.selectedMaxValue.toString() else ""

            // The filter mark shows only when both prices are set or brandType is non-empty;
            // otherwise the empty branch leaves it as it was.
            if ((minPrice == "" || maxPrice == "") && brandType == "") {

            } else {
                iv_is_filter.visibility = View.VISIBLE
                tv_reset.visibility = View.VISIBLE
            }
        }

        // Every sort or filter change restarts from page one.
        cleanLoad()

    }

    /**
     * Both buttons are reset to black first, then the checked one gets white text; any brandType
     * other than "1" highlights rd_all.
     */
    private fun setSortColor() {
        val rbAll = filterMDialog!!.findViewById<RadioButton>(R.id.rd_all)
        val rbPriority = filterMDialog!!.findViewById<RadioButton>(R.id.rd_priority)

        rbAll.setTextColor(ContextCompat.getColor(this, R.color.black))
        rbPriority.setTextColor(ContextCompat.getColor(this, R.color.black))

        when (brandType) {
            "1" -> {
                rbPriority.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            else -> {
                rbAll.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        }
    }

    private fun doResetFilter() {
        // Dropping the dialog discards its seek bar and radio state. Search, brand, category and
        // statusPromo from the intent are kept.
        filterMDialog = null
        sort = ""
        minPrice = ""
        maxPrice = ""
        brandType = ""
        sortType = -1

        iv_is_sort.visibility = View.GONE
        iv_is_filter.visibility = View.GONE
        tv_sort.text = getString(R.string.sort)
        tv_reset.visibility = View.GONE

        cleanLoad()
    }

    /**
     * These are the values of the from extra that choose the title in onViewReady; FROM_OTHER
     * matches no branch and takes the title extra.
     */
    companion object {
        const val FROM_OTHER = "FROM_OTHER"
        const val FROM_BRAND = "FROM_BRAND"

        const val FROM_SEARCH_BRAND = "FROM_SEARCH_BRAND"
        const val FROM_SEARCH = "FROM_SEARCH"
    }
}
