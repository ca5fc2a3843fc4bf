/*
 * Shows a swipe-refreshable list of brands with a search box that filters it, plus a bottom-sheet
 * detail dialog for a tapped brand. onViewReady builds BrandViewModel with the activity and the
 * stored token, observes its status, data and brandDialog LiveData, and then calls load;
 * pull-to-refresh calls load again. Tapping a brand opens the sheet in its loading state and asks
 * the view model for that brand's details. When brandDialog emits, showBrandDialog fills the same
 * sheet, which is held in brandMDialog. The sheet's "see product" button and its search field both
 * open ProductActivity with the brand name and slug as extras.
 */
package com.pelnorel.ui.brand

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
import com.pelnorel.model.brand.BrandDialogModelData
import com.pelnorel.model.brand.BrandModel
import com.pelnorel.model.brand.BrandModelData
import com.pelnorel.ui.base.SwipeRefreshFragment
import com.pelnorel.ui.product.ProductActivity
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney
import org.jetbrains.anko.startActivity

class BrandFragment: SwipeRefreshFragment(), BrandAdapter.Listener {

    private lateinit var viewModel: BrandViewModel
    /**
     * Holds the most recently opened sheet so the later brandDialog emission can fill it;
     * showBrandDialog does nothing while it is null, that is, before the first tap.
     */
    private var brandMDialog: MaterialDialog? = null
    private var isStandAlone = true

    override fun setSwipeRefresh() = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutBrand)

    override fun onPullRefresh() {
        viewModel.load()
    }

    override fun onViewReady() {
        // The factory passes the activity and token into the constructor, and a missing token
        // becomes an empty string.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory{
            override fun <T:ViewModel?> create(aClass : Class<T>) : T{
                @Suppress("UNCHECKED_CAST")
                return BrandViewModel(requireActivity(),getPreference().token ?: "") as T
            }
        })[BrandViewModel::class.java]

        // The status value drives the pull-to-refresh spinner through isRefresh.
        viewModel.status.observe(this, Observer {
            isRefresh(it)
        })

        viewModel.data.observe(this, Observer { data ->
            updateRecyclerView(data)
        })

        // Emissions whose data is null are ignored, so the sheet stays in its loading state.
        viewModel.brandDialog.observe(this, Observer {
            if(it.data != null){
                showBrandDialog(it.data!!)
            }
        })

        viewModel.load()
    }

    /**
     * Each successful load builds a new BrandAdapter over the returned list; data.data!! throws if
     * the response carries no list.
     */
    private fun updateRecyclerView(data : BrandModel){
        val mData = data.data!!
        val mAdapter = BrandAdapter(requireActivity(),mData, this)
        requireView().findViewById<RecyclerView>(R.id.rv_brand).apply {
            visibility = View.VISIBLE
            adapter = mAdapter
            layoutManager = LinearLayoutManager(requireActivity())
        }

        requireView().findViewById<RecyclerView>(R.id.rv_brand).isNestedScrollingEnabled = true

        requireView().findViewById<EditText>(R.id.searchBrand).apply {
            clearFocus()
            addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // On every keystroke the adapter's Filter runs against the field's current text,
                // narrowing the visible brands.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    mAdapter.filter.filter(requireView().findViewById<EditText>(R.id.searchBrand).text)
                }

            })
        }
    }

    override fun onItemClicked(data: BrandModelData) {
        // Each tap builds a new dialog and replaces the stored reference, so a late detail
        // response fills whichever sheet was opened last.
        brandMDialog = MaterialDialog(requireActivity(), BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(16f)
            customView(R.layout.bottomsheet_brand)
            negativeButton(R.string.close)
            positiveButton(R.string.see_product){
                requireActivity().startActivity<ProductActivity>(
                    Pair("from", ProductActivity.FROM_BRAND),
                    Pair("brandName", data.brand),
                    Pair("brandSlug", data.slug)
                )
            }
            // Show the loading state until the brand details arrive
            findViewById<LinearLayout>(R.id.content).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_loading).visibility = View.VISIBLE
            // Without a slug no request is made, so the sheet keeps showing its loading view.
            data.slug?.let { viewModel.getBrand(it) }

            show()
        }
    }

    private fun showBrandDialog(brand: BrandDialogModelData){

        // Views are looked up inside the dialog's custom view, not the fragment, since they belong
        // to the bottomsheet_brand layout.
        if(brandMDialog != null){
            val brandData = brand.brand
            val bd = brandMDialog!!

            val brandLogo = bd.findViewById<ImageView>(R.id.iv_brand)
            val content = bd.findViewById<LinearLayout>(R.id.content)
            val ll_loading = bd.findViewById<LinearLayout>(R.id.ll_loading)
            val brandName = bd.findViewById<TextView>(R.id.tv_brand)
            val brandPriority = bd.findViewById<TextView>(R.id.tv_priority)
            val rating = bd.findViewById<TextView>(R.id.tv_rating)
            val orderComplete = bd.findViewById<TextView>(R.id.tv_order_success)
            val searchEditText = bd.findViewById<EditText>(R.id.search_et_input)
            val recyclerViewBest = bd.findViewById<RecyclerView>(R.id.recyclerViewBest)
            val recyclerViewNewest = bd.findViewById<RecyclerView>(R.id.recyclerViewNewest)

            Tools.displayImageFromUrl(brandLogo, null, brandData?.logo.toString())

            content.visibility = View.VISIBLE
            ll_loading.visibility = View.GONE
            brandName.text = brandData?.brand.toString()

            // The priority badge stays visible only when priority equals 1. The elvis operator
            // binds before !=, so a null priority counts as 0 and hides the badge.
            if(brandData?.priority ?: 0 != 1){
                brandPriority.visibility = View.GONE
            }

            // A missing rating is shown as "0".
            rating.text = if(brand.rating != null) brand.rating else "0"
            orderComplete.text = BMoney.normal(brand.terjual.toString())

            searchEditText.imeOptions = EditorInfo.IME_ACTION_SEARCH
            searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener{
                override fun onEditorAction(v: TextView?, actionId: Int,event: KeyEvent?): Boolean {
                    // Only the keyboard's search action is consumed and starts ProductActivity
                    // with the typed keyword. Returning false for other actions leaves them to the
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH){
                        searchEditText.clearFocus()
                        requireActivity().startActivity<ProductActivity>("from" to "FROM_SEARCH_BRAND", "keyword" to searchEditText.text.toString(), "brandName" to brandData?.brand, "brandSlug" to brandData?.slug)
                        return true
                    }
                    return false
                }

            })

            // Both product rows scroll horizontally. When a list is null the adapter is set to
            // null and the row shows nothing.
            recyclerViewNewest.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            recyclerViewNewest.adapter = brand.newest?.let { BrandProductAdapter(requireActivity(), it) }

            recyclerViewBest.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            recyclerViewBest.adapter = brand.bestSeller?.let { BrandProductAdapter(requireActivity(), it) }

            // The sheet opened with WRAP_CONTENT while showing only the loading view; expanding it
            // lets the filled content show at full height.
            brandMDialog?.expandBottomSheet()

        }
    }


    /**
     * Supplies the layout that SwipeRefreshFragment inflates, which must contain
     * swipeRefreshLayoutBrand, rv_brand and searchBrand.
     */
    override fun setLayoutResource() = R.layout.fragment_brand


}
