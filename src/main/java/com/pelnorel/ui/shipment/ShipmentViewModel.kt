/*
 * Fetches the courier options for a district and weight as soon as it is built. The constructor
 * creates both LiveData holders before calling loadShipment(), which marks status true and
 * enqueues the Retrofit call. A failure sets status false and hands the error to RetrofitHandler.
 * A response is passed to RetrofitHandler.checkResponse, and data is set only inside the block
 * given to it.
 */
package com.pelnorel.ui.shipment

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.shipment.ShipmentModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShipmentViewModel : ViewModel {

    val mContext: Context
    val districtId: String
    val weight: String

    /**
     * The assignments must come before loadShipment(), because it writes status at once and status
     * has no initializer.
     */
    constructor(mContext: Context, districtId: String, weight: String) {
        status = MutableLiveData()
        this.data = MutableLiveData()
        this.mContext = mContext
        this.districtId = districtId
        this.weight = weight
        loadShipment()
    }

    private fun loadShipment() {
        status.value = true
        // Retrofit on Android delivers these callbacks on the main thread, where setting
        // LiveData.value is allowed.
        NetworkConfig.apiCour().shipment(districtId, weight).enqueue(object : Callback<ShipmentModel> {
            override fun onFailure(call: Call<ShipmentModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<ShipmentModel>,
                response: Response<ShipmentModel>
            ) {
                // The body may be null; its code and msg then reach checkResponse as null.
                val result = response.body()
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful,
                    result?.code,
                    result?.msg
                ) {
                    data.value = result
                }
            }
        })
    }

    var data: MutableLiveData<ShipmentModel>

    private var status: MutableLiveData<Boolean>

    /**
     * Each call resets status to false before returning it, so an observer attached right after
     * construction first sees false.
     */
    fun getStatus(): MutableLiveData<Boolean> {
        status.value = false
        return status
    }
}
