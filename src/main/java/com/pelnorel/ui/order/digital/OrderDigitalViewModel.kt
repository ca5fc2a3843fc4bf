/*
 * Holds the digital-order list state. load sends a paged orderDigital request through
 * NetworkConfig.memberApi using the stored token, publishes the response body's data in data, and
 * keeps status true while a request is in flight.
 */
package com.pelnorel.ui.order.digital

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.order.OrderDigitalModel
import com.pelnorel.model.order.OrderDigitalModelData
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderDigitalViewModel(
    val mContext: Context,
    val token: String
) : ViewModel() {
    var data = MutableLiveData<OrderDigitalModelData>()
    var status = MutableLiveData<Boolean>()

    /**
     * Every parameter is passed to the API as a string. The fragment never sets sort, so it stays
     * empty. Each call enqueues a new request without cancelling an earlier one.
     */
    fun load(page: String = "1", length: String = "10", search : String = "", startDate : String = "", endDate : String = "", sort : String = "") {
        status.value = true
        NetworkConfig.memberApi(token).orderDigital(
            page, length, search, startDate, endDate, sort
        ).enqueue(object : Callback<OrderDigitalModel> {
            // On failure data is not assigned, so observers of data get no callback and the
            // previous list stays on screen.
            override fun onFailure(call: Call<OrderDigitalModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<OrderDigitalModel>, response: Response<OrderDigitalModel>) {
                val model = response.body()
                status.value = false
                // data is assigned only inside the block given to checkResponse, which receives
                // the HTTP success flag and the body's code and msg.
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg) {
                    data.value = model?.data
                }
            }
        })
    }
}
