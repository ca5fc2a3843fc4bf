/*
 * Lists stock entries page by page, optionally filtered by a brand picked in BrandActivity. The
 * page counter, brand and isLoading flag decide each request. cleanLoad resets to page 1 and
 * replaces the adapter, while onLoadDataMore moves to the next page and appends to the existing
 * adapter. The status and data values from StockViewModel drive the refresh indicators, the list
 * and the end-of-list handling. The base RecyclerActivityNew supplies the scroll view, refresh
 * layout and load-more spinner.
 */
package com.pelnorel.ui.stockinfo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnorel.R
import com.pelnorel.adapter.StockAdapter
import com.pelnorel.model.brand.BrandModelData
import com.pelnorel.model.stock.StockModel
import com.pelnorel.ui.base.RecyclerActivityNew
import com.pelnorel.ui.brand.BrandActivity
import com.github.ybq.android.spinkit.SpinKitView

import kotlinx.android.synthetic.main.activity_stock.*

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class StockActivity : RecyclerActivityNew() {

    private lateinit var viewModel: StockViewModel
    private lateinit var stockAdapter: StockAdapter

    private var brand: BrandModelData? = null
    private var page = 1
    /**
     * Page size, sent as a string with every request.
     */
    private var length = "10"
    /**
     * True while a load-more request is pending. It sends results to append instead of replace,
     * and it stops status changes from toggling the pull-to-refresh indicator.
     */
    private var isLoading = false

    override fun setNestedScrollView(): NestedScrollView = nestedScrollView

    override fun setSwipeRefresh(): SwipeRefreshLayout = swipeRefreshLayout

    override fun setLoadMore(): SpinKitView = spinKit

    override fun setLayoutResource(): Int = R.layout.activity_stock

    override fun onViewReady() {
        initComponents()
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                // A null token from preferences becomes an empty string.
                return StockViewModel(this@StockActivity, preference.token ?: "") as T
            }
        }).get(StockViewModel::class.java)

        viewModel.status.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (!isLoading) {
                    isRefresh(t!!)
                }
            }
        })

        viewModel.data.observe(this, object : Observer<StockModel> {
            override fun onChanged(t: StockModel?) {
                isRefresh(false)
                // Code 200 shows rows, and a missing inner list counts as empty. Any other code on
                // a fresh load shows a toast. During load-more it hides the spinner and turns off
                // further paging, so a non-200 reply for page 3 leaves only the rows from pages 1
                // and 2.
                if (t!!.code == 200) {
                    val res = t.data?.data ?: arrayListOf()
                    updateRecyclerView(res)
                } else {
                    if (!isLoading) {
                        emptyPageShow()
                    } else {
                        showLoadMore(false)
                        setEnableLoadMore(false)
                    }
                }

            }

        })

        cleanLoad()
    }

    /**
     * With isLoading set, rows are appended to the adapter built by an earlier first-page load.
     * Otherwise a new adapter replaces the list and the recycler is made visible.
     */
    private fun updateRecyclerView(res: ArrayList<StockModel.ResultData.Data>) {
        if (isLoading) {
            showLoadMore(false)
            isLoading = true
            stockAdapter.addItem(res)
        } else {
            stockAdapter = StockAdapter(this, res)
            recyclerView.let {
                it.visibility = View.VISIBLE
                it.adapter = stockAdapter
                it.layoutManager = LinearLayoutManager(this)
            }
        }

    }

    private fun initComponents() {
        // Request code 100 is matched in onActivityResult, and "isStandAlone" set to false is
        // passed to BrandActivity.
        searchBrand.onClick {
            val pairs = arrayOf<Pair<String, Any?>>("isStandAlone" to false)
            AnkoInternals.internalStartActivityForResult(this@StockActivity, BrandActivity::class.java, 100, pairs)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The chosen brand comes from the "data" extra, and a fresh first-page load uses it.
            brand = data?.getParcelableExtra("data")
            searchBrand.text = brand?.brand.toString()
            cleanLoad()
        }
    }

    private fun emptyPageShow() {
        Toast.makeText(this, "Stok tidak ada.", Toast.LENGTH_SHORT).show()
    }

    override fun onPullRefresh() {
        cleanLoad()
    }

    /**
     * Resets paging and re-enables load-more before requesting page 1, so a brand change or
     * pull-to-refresh drops any appended pages.
     */
    private fun cleanLoad() {
        page = 1
        isLoading = false
        setEnableLoadMore(true)
        viewModel.load(brand?.id.toString(), page.toString(), length)
    }

    override fun onLoadDataMore() {
        // For example, after page 1 the next scroll to the end requests page 2 with the same brand
        // and length.
        page++
        isLoading = true
        viewModel.load(brand?.id.toString(), page.toString(), length)
    }

}
