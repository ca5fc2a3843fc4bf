/*
 * Shows the member's stores in a pull-to-refresh list backed by StoreViewModel. onViewReady builds
 * the adapter and view model once, then observes the view model's status to drive the refresh
 * spinner and its data to choose between the list and the error layout, and finally starts the
 * first load. A pull-to-refresh calls the same load again. Each list outcome also writes a
 * subscription flag to preferences. Item clicks open the product screen for that store, and setup
 * clicks open the configuration screen for a result under REQUEST_CONFIG_CODE.
 */
package com.pelnorel.ui.store

import android.view.View
import android.widget.Toast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnorel.R
import com.pelnorel.adapter.StoreAdapter
import com.pelnorel.model.store.StoreModel
import com.pelnorel.ui.base.SwipeRefreshFragment
import com.pelnorel.ui.storeconfig.ConfigStoreActivity
import com.pelnorel.ui.storeproduct.StoreProductActivity

import kotlinx.android.synthetic.main.store_fragment.view.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class StoreFragment : SwipeRefreshFragment(), StoreAdapter.Listener {

    private var recyclerView: RecyclerView? = null
    private lateinit var storeAdapter: StoreAdapter
    private lateinit var viewModel: StoreViewModel

    companion object {
        /**
         * Request code passed to startActivityForResult when opening the store configuration
         * screen.
         */
        const val REQUEST_CONFIG_CODE = 100
    }

    override fun setLayoutResource(): Int {
        return R.layout.store_fragment
    }

    override fun setSwipeRefresh(): SwipeRefreshLayout {
        return requireView().findViewById(R.id.swipeRefreshLayout)
    }

    override fun onPullRefresh() {
        viewModel.load()
    }

    override fun onViewReady() {
        requireView().registerInstantStore.onClick {
            Toast.makeText(requireActivity(), "Coming soon...", Toast.LENGTH_SHORT)
                    .show()
        }

        // Setup runs only while recyclerView is still null, so a repeated onViewReady on the same
        // instance does not build a second adapter, view model or observer set.
        if (recyclerView == null) {
            recyclerView = view?.findViewById(R.id.rv)
            storeAdapter = StoreAdapter(requireActivity(), this)
            recyclerView?.apply {
                layoutManager = LinearLayoutManager(requireActivity())
                adapter = storeAdapter
            }

            // A custom factory is needed because StoreViewModel takes constructor arguments; a
            // missing token is passed as an empty string. The trailing apply resets mContext to
            // the current activity even when an existing view model instance is returned.
            viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return StoreViewModel(
                        requireActivity(),
                        getPreference().token ?: ""
                    ) as T
                }
            }).get(StoreViewModel::class.java).apply { mContext = requireActivity() }

            // Observers are bound to the fragment's lifecycle, so updates stop once it is
            // destroyed.
            viewModel.status.observe(this, androidx.lifecycle.Observer {
                requireView().swipeRefreshLayout.isRefreshing = it
            })
            viewModel.data.observe(this, androidx.lifecycle.Observer {
                // An empty or missing store list shows the error layout instead of the list.
                if (it.data.isNullOrEmpty()) {
                    showEmptyPage()
                } else {
                    updateRecyclerView(it)
                }
            })
            viewModel.load()
        }
    }

    private fun showEmptyPage() {
        requireView().ll_error.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE

        // Records in preferences that there are no stores; updateRecyclerView sets the same flag
        // to true.
        getPreference().storeSubscriptionTokoInstant(false)

    }

    private fun updateRecyclerView(model: StoreModel) {
        getPreference().storeSubscriptionTokoInstant(true)

        requireView().ll_error.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        // The data observer already rejects null or empty lists, so this block always runs here;
        // the whole adapter list is replaced and fully redrawn.
        model.data?.run {
            storeAdapter.data = this
            storeAdapter.notifyDataSetChanged()
        }
    }

    override fun onItemClicked(store: StoreModel.Data) {
        // The clicked store is passed to StoreProductActivity under the "store" extra key.
        requireActivity().startActivity<StoreProductActivity>("store" to store)
    }

    override fun onSetupClicked(storeId: String) {
        startActivityForResult(
            requireActivity().intentFor<ConfigStoreActivity>("storeId" to storeId),
            REQUEST_CONFIG_CODE
        )
    }

}
