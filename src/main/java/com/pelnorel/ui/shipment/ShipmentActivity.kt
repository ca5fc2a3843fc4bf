/*
 * Lists couriers for shipping to an address at a given weight, then returns the one the user
 * picks. It reads the address, weight and "notRegular" flag from the intent and shows the weight
 * and address. When both a district id and a weight are present, it gets a ShipmentViewModel,
 * whose request starts on creation. Each response is turned into typed list rows and shown in the
 * RecyclerView. A click sends the chosen courier back as the activity result.
 */
package com.pelnorel.ui.shipment

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelnorel.R
import com.pelnorel.adapter.ShipmentAdapter
import com.pelnorel.model.address.AddressModelData
import com.pelnorel.model.shipment.ShipmentAdapterModel
import com.pelnorel.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_shipment.*

class ShipmentActivity : BaseActivity(), ShipmentAdapter.Listener {

    private var addressModelData: AddressModelData? = null
    private var weight: String? = null
    // Overwritten in onViewReady from the "notRegular" extra.
    private var isRegular = true

    private lateinit var viewModel: ShipmentViewModel
    // Rebuilt from scratch on each data emission.
    private var data: ArrayList<ShipmentAdapterModel>? = null

    override fun onViewReady() {
        addressModelData = intent?.extras?.getParcelable("address")
        weight = intent?.extras?.getString("weight")
        // A missing "notRegular" key makes getBoolean return false, so isRegular becomes true;
        // only a bundle with no extras at all throws. For example, notRegular = true gives the
        // booking-plus-regular list.
        isRegular = !(intent?.extras?.getBoolean("notRegular") ?: throw NullPointerException())

        tv_weight.text = getString(R.string.format_weight, weight)
        // Kotlin's toString() on a null value returns the text "null", so a missing address part
        // shows that text instead of failing.
        tv_shipping_place.text = resources.getString(
            R.string.format_address,
            addressModelData?.provinsi.toString(),
            addressModelData?.kota.toString(),
            addressModelData?.kecamatan.toString()
        )
        // Without both values no view model is created and nothing loads, so viewModel stays
        // uninitialised.
        if (addressModelData?.idKecamatan != null && weight != null) {
            // The factory only runs when ViewModelProviders holds no ShipmentViewModel for this
            // activity. The guard above makes the Elvis throws unreachable at that point.
            viewModel = ViewModelProviders.of(this, object :
                ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return ShipmentViewModel(
                        this@ShipmentActivity,
                        addressModelData?.idKecamatan ?: throw NullPointerException(),
                        weight ?: throw NullPointerException()
                    ) as T
                }
            }).get(ShipmentViewModel::class.java)
            viewModel.getStatus().observe(this@ShipmentActivity, Observer {
                loading(it)
            })
            viewModel.data.observe(this@ShipmentActivity, Observer {
                // A fresh list on every emission keeps a repeated response from appending
                // duplicate rows.
                data = ArrayList()
                if (isRegular) {
                    // The lambda parameter shadows the field, hence this.data.
                    it.data?.kurirReguler?.forEach { data ->
                        this.data?.add(ShipmentAdapterModel(0, data))
                    }
                    if (it.data?.kurirReguler != null) {
                        updateListView(data ?: throw NullPointerException())
                    }
                } else {
                    // Booking couriers are listed before the regular ones
                    it.data?.kurirBooking?.forEach { data ->
                        this.data?.add(ShipmentAdapterModel(1, data))
                    }
                    it.data?.kurirReguler?.forEach { data ->
                        this.data?.add(ShipmentAdapterModel(0, data))
                    }
                    // Rows are shown only when kurirBooking is non-null. So booking [A] with
                    // regular [B, C] gives [(1,A), (0,B), (0,C)], but a null booking list leaves
                    // the regular rows unshown.
                    if (it.data?.kurirBooking != null) {
                        updateListView(data ?: throw NullPointerException())
                    }
                }
            })
        }
    }

    private fun updateListView(couriers: ArrayList<ShipmentAdapterModel>) {
        // A new layout manager and adapter are created on each update, which replaces the previous
        // list.
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = ShipmentAdapter(
            this@ShipmentActivity,
            couriers,
            this
        )
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_shipment
    }

    override fun onItemClicked(data: ShipmentAdapterModel) {
        val intent = Intent()
        // The chosen courier goes back to the caller under "data".
        intent.putExtra("data", data.shipment)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Shows either the list or the progress bar, never both.
    private fun loading(isLoading: Boolean = true) {
        if (isLoading) {
            recyclerView.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }
    }

}
