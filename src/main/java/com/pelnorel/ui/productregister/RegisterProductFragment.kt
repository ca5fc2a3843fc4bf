/*
 * Shows the product variants loaded by RegisterProductViewModel in a pull-to-refresh list. On the
 * first onViewReady it builds the view model with the stored token, observes its status to switch
 * between a spinner and the list, observes its data to rebuild the adapter, and starts the first
 * load. Pull-to-refresh repeats the same request. Tapping a variant opens checkout with that
 * variant's id, and the toolbar menu offers logout.
 */
package com.pelnorel.ui.productregister

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.pelnorel.R
import com.pelnorel.adapter.RegisterProductAdapter
import com.pelnorel.model.product.RegisterProductModel
import com.pelnorel.model.product.RegisterProductModelVariantData
import com.pelnorel.ui.base.RecyclerFragment
import com.github.ybq.android.spinkit.SpinKitView
import com.jcodecraeer.xrecyclerview.XRecyclerView

class RegisterProductFragment : RecyclerFragment(), RegisterProductAdapter.Listener {
    /**
     * Stays null until the first onViewReady, so the view model setup and observer registration
     * below run once per fragment instance.
     */
    private var registerProductViewModel : RegisterProductViewModel? = null

    override fun setLayoutResource(): Int {
        return R.layout.fragment_product_digital
    }

    override fun setRecyclerView(): XRecyclerView {
        return requireView().findViewById(R.id.xRecyclerView)
    }

    override fun onViewReady() {
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).apply {
            // This layout's toolbar becomes the activity's action bar, so the logout menu inflated
            // in onCreateOptionsMenu appears on it.
            setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        }
        if (registerProductViewModel == null) {
            // A custom factory is needed because the view model takes constructor arguments; a
            // missing token is passed as an empty string.
            registerProductViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory{
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return RegisterProductViewModel(requireActivity(), preference.token ?: "") as T
                }
            }).get(RegisterProductViewModel::class.java)
            // Show the loading indicator unless the status is explicitly false
            registerProductViewModel?.status?.observe(this, Observer {
                if (it != false) {
                    requireView().findViewById<SpinKitView>(R.id.spin_kit).visibility = View.VISIBLE
                    requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).visibility = View.GONE
                } else {
                    requireView().findViewById<SpinKitView>(R.id.spin_kit).visibility = View.GONE
                    requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).visibility = View.VISIBLE
                }
            })
            registerProductViewModel?.data?.observe(this, Observer {
                // A null value is ignored, so the list keeps its previous adapter.
                if (it != null) updateRecyclerView(it)
            })
            // The first load starts only after both observers are attached, so its status and data
            // updates reach them.
            registerProductViewModel?.registerProduct()
        }

        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).apply {
            // Paging is turned off on the list, leaving pull-to-refresh as the way to reload.
            isLoadingMoreEnabled = false
        }
    }

    private fun updateRecyclerView (data : RegisterProductModel) {
        // Ends the pull-to-refresh animation before the new adapter is set.
        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).refreshComplete()
        // A new adapter is built for each response; if any link in the data chain is null, the
        // adapter becomes null and the list shows nothing.
        requireView().findViewById<XRecyclerView>(R.id.xRecyclerView).adapter = data.data?.variant?.data?.let {
            RegisterProductAdapter(requireActivity(), it, this)
        }
    }

    override fun onItemClicked(data: RegisterProductModelVariantData) {
        val bundle = Bundle()
        // The chosen variant's id goes to the checkout destination under the key variantId.
        bundle.putString("variantId", data.idVariant)
        findNavController().navigate(R.id.checkoutFragment, bundle)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_logout, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_logout -> {
                // Returning true marks the logout item as handled; any other item falls through to
                // the superclass.
                preference.logout(requireActivity())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPullRefresh() {
        // Sends the same request again, so the status observer shows the spinner until it
        // finishes.
        registerProductViewModel?.registerProduct()
    }

    override fun onLoadDataMore() {

    }
}
