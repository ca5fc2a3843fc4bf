/*
 * Shows a searchable list of brands and, depending on how the screen was launched, either previews
 * the tapped brand in a bottom sheet or returns it to the caller. onViewReady builds
 * BrandViewModel with the stored token, observes its status, data and brandDialog LiveData, then
 * starts the first load; pull-to-refresh calls load again. Each data emission rebuilds the list
 * adapter and wires the search field to its filter. A standalone tap opens a loading sheet, keeps
 * it in brandMDialog and requests details, whose arrival fills that same sheet in showBrandDialog.
 */
package com.pelnorel.ui.brand

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.expandBottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.adapter.BrandAdapter
import com.pelnorel.adapter.BrandProductAdapter
import com.pelnorel.model.brand.BrandDialogModel
import com.pelnorel.model.brand.BrandDialogModelData
import com.pelnorel.model.brand.BrandModel
import com.pelnorel.model.brand.BrandModelData
import com.pelnorel.ui.base.SwipeRefreshActivity
import com.pelnorel.ui.product.ProductActivity
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney
import org.jetbrains.anko.startActivity

class BrandActivity : SwipeRefreshActivity(), BrandAdapter.Listener {
    /**
     * Sheet opened by the latest standalone tap; showBrandDialog fills it when details arrive and
     * does nothing while it is null.
     */
    private var brandMDialog: MaterialDialog? = null
    private lateinit var viewModel: BrandViewModel
    /**
     * Taken from the "isStandAlone" extra, true when absent; false makes a tap hand the brand back
     * as an activity result instead of opening a sheet.
     */
    private var isStandAlone = true

    override fun setLayoutResource(): Int = R.layout.activity_brand

    override fun setSwipeRefresh(): SwipeRefreshLayout =
        findViewById(R.id.swipeRefreshLayoutBrand)

    override fun onPullRefresh() {
        viewModel.load()
    }

    override fun onViewReady() {
        isStandAlone = intent.getBooleanExtra("isStandAlone", true)
        // The factory passes this activity and the stored token, or an empty string when there is
        // none, into the view model; ViewModelProviders returns an existing instance for this
        // activity when one exists, so the factory runs only when none does.
        viewModel = ViewModelProviders.of(this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return BrandViewModel(this@BrandActivity, preference.token ?: "") as T
                }
            }).get(BrandViewModel::class.java)
        viewModel.apply {
            // The status value drives the swipe-refresh spinner through isRefresh.
            status.observe(this@BrandActivity, Observer {
                isRefresh(it)
            })
            data.observe(this@BrandActivity, Observer {
                updateRecyclerView(it)
            })
            // Responses whose data is null are ignored, so the sheet stays in its loading state.
            brandDialog.observe(this@BrandActivity, Observer<BrandDialogModel> {
                it.data?.let { data -> showBrandDialog(data) }
            })
        }
        viewModel.load()
    }

    /**
     * Creates a fresh adapter on every emission; both the model and its inner list are asserted
     * non-null, so a null response throws here.
     */
    private fun updateRecyclerView(data: BrandModel?) {
        val brandAdapter = BrandAdapter(applicationContext, data!!.data!!, this@BrandActivity)
        findViewById<RecyclerView>(R.id.rv_brand).apply {
            visibility = View.VISIBLE
            adapter = brandAdapter
            layoutManager = LinearLayoutManager(this@BrandActivity)
            isNestedScrollingEnabled = true
        }
        findViewById<EditText>(R.id.searchBrand).apply {
            clearFocus()
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Filters by the field's whole current text rather than the changed range
                    // passed in s.
                    brandAdapter.filter.filter(this@apply.text)
                }
            })
        }
    }

    override fun onItemClicked(data: BrandModelData) {
        if (isStandAlone) {
            // The sheet opens with content hidden and the loading layout shown; details are
            // requested only when the brand has a slug, otherwise the sheet keeps showing loading.
            MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
                cornerRadius(16f)
                customView(R.layout.bottomsheet_brand)
                negativeButton(R.string.close)
                positiveButton(R.string.see_product) {
                    // Opens the brand's products as FROM_BRAND, identified by the brand name and
                    // slug.
                    startActivity<ProductActivity>(
                        "from" to ProductActivity.FROM_BRAND,
                        "brandName" to data.brand,
                        "brandSlug" to data.slug
                    )

                }
                findViewById<LinearLayout>(R.id.content).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_loading).visibility = View.VISIBLE
                data.slug?.let { viewModel.getBrand(it) }
                show()
            }.also {
                // Stored so showBrandDialog can reach this sheet's views once the details arrive.
                brandMDialog = it
            }
        } else {
            // Non-standalone launch: the tapped brand goes back to the caller with RESULT_OK and
            // this screen closes.
            val returnIntent = Intent()
            // The caller reads the picked brand from the "data" extra.
            returnIntent.putExtra("data", data)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    /**
     * Runs from the brandDialog observer and fills whichever sheet was opened last, swapping the
     * loading layout for the content.
     */
    private fun showBrandDialog(brand: BrandDialogModelData) {
        brandMDialog?.let {
            val brandData = brand.brand
            val ivLogo = it.findViewById<ImageView>(R.id.iv_logo)
            val content = it.findViewById<LinearLayout>(R.id.content)
            val loading = it.findViewById<LinearLayout>(R.id.ll_loading)

            val tvCategoryBs = it.findViewById<TextView>(R.id.tv_category_bs)
            val tvPriority = it.findViewById<TextView>(R.id.tv_priority)
            val tvRating = it.findViewById<TextView>(R.id.tv_rating)
            val tvOrderSuccess = it.findViewById<TextView>(R.id.tv_order_success)

            val etSearch = it.findViewById<EditText>(R.id.etSearch)
            val recyclerViewBest = it.findViewById<RecyclerView>(R.id.recyclerViewBest)
            val recyclerViewNewest = it.findViewById<RecyclerView>(R.id.recyclerViewNewest)

            //set logo
            Tools.displayImageFromUrl(ivLogo, null, brandData?.logo.toString())

            //show content, hide loading
            content.visibility = View.VISIBLE
            loading.visibility = View.GONE

            //set brand name
            tvCategoryBs.text = brandData?.brand.toString()

            //set priority
            if (brandData?.priority != 1) {
                // The priority view is hidden unless priority equals 1, so a null brand also hides
                // it; each tap builds a new sheet, so it starts visible again.
                tvPriority.visibility = View.GONE
            }

            //set rating
            tvRating.text = brand.rating ?: "0"

            //set order success
            tvOrderSuccess.text = BMoney.normal(brand.terjual.toString())

            //set search
            etSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH
            // The keyboard search action opens ProductActivity with the typed keyword scoped to
            // this brand's name and slug; any other action returns false so default handling still
            // runs.
            etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        etSearch.clearFocus()
                        startActivity<ProductActivity>(
                            "from" to "FROM_SEARCH_BRAND",
                            "keyword" to etSearch.text.toString(),
                                "brandName" to brandData?.brand,
                                "brandSlug" to brandData?.slug
                        )
                        return true
                    }
                    return false
                }
            })

            //set recyclerViewNewest
            recyclerViewNewest.layoutManager =
                LinearLayoutManager(this@BrandActivity, LinearLayoutManager.HORIZONTAL, false)
            // When newest is null the row gets no adapter and shows nothing; bestSeller below
            // follows the same rule.
            recyclerViewNewest.adapter =
                brand.newest?.let { BrandProductAdapter(this@BrandActivity, it) }

            //set recyclerViewBest
            recyclerViewBest.layoutManager =
                LinearLayoutManager(this@BrandActivity, LinearLayoutManager.HORIZONTAL, false)
            recyclerViewBest.adapter =
                brand.bestSeller?.let { BrandProductAdapter(this@BrandActivity, it) }

            // Expanded only after every view is filled, so the sheet opens to its full content
            // height.
            brandMDialog?.expandBottomSheet()
        }
    }
}
