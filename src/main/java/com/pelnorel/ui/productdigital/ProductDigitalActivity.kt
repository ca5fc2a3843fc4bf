/*
 * Lists digital products and opens checkout for the one the user taps. On view ready it builds a
 * ProductDigitalViewModel through a factory that passes this activity and the saved token. It then
 * binds the view model's status to the refresh indicator and its data to the list. Pull-to-refresh
 * calls load again, which pushes the new list through the same observer.
 */
package com.pelnorel.ui.productdigital

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnorel.R
import com.pelnorel.adapter.DigitalProductAdapter
import com.pelnorel.model.product.ProductDigitalModelData
import com.pelnorel.ui.base.SwipeRefreshActivity
import com.pelnorel.ui.checkout.CheckoutDigitalActivity

import kotlinx.android.synthetic.main.activity_product_digital.*

import org.jetbrains.anko.startActivity

class ProductDigitalActivity : SwipeRefreshActivity(), DigitalProductAdapter.Listener {

    override fun setLayoutResource(): Int = R.layout.activity_product_digital
    override fun setSwipeRefresh(): SwipeRefreshLayout = swipeRefreshLayout

    private lateinit var viewModel: ProductDigitalViewModel

    override fun onViewReady() {
        // A factory is needed because the view model takes constructor arguments, and a missing
        // token becomes an empty string since the view model's token is non-null.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>) = ProductDigitalViewModel(this@ProductDigitalActivity, preference.token ?: "") as T
        }).get(ProductDigitalViewModel::class.java)
        viewModel.status.observe(this, Observer { isRefresh(it) })
        // A null product list leaves the list on screen as it is.
        viewModel.data.observe(this, Observer { model ->
            model.data?.let { updateRecyclerView(it) }
        })
    }

    /**
     * Each update builds a new adapter and layout manager rather than changing the items of the
     * existing adapter.
     */
    private fun updateRecyclerView(model: ArrayList<ProductDigitalModelData>) = recyclerView.run {
        adapter = DigitalProductAdapter(this@ProductDigitalActivity, model, this@ProductDigitalActivity)
        layoutManager = LinearLayoutManager(this@ProductDigitalActivity)
    }

    override fun onItemClicked(data: ProductDigitalModelData) {
        // The tapped item is passed under the key data, which the checkout screen has to read with
        // that same key.
        startActivity<CheckoutDigitalActivity>("data" to data)
    }

    override fun onPullRefresh() = viewModel.load()

}
