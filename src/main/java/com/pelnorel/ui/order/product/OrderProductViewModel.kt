/*
 * Loads one page of the member's product orders through the member API and publishes the result as
 * LiveData. status is set true when a request starts and false when it ends, whether it succeeds
 * or fails. data changes only when the response handler runs the block passed to it.
 */
package com.pelnorel.ui.order.product

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.order.OrderProdukModel
import com.pelnorel.model.order.OrderProdukModelData
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderProductViewModel(
    val mContext: Context,
    val token: String
) : ViewModel(){
    var data:MutableLiveData<OrderProdukModelData> = MutableLiveData()
    var status: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The default values match the fragment's first request: page 1 with 10 rows and no search or
     * date filter.
     */
    fun load(page: String ="1", length: String ="10", search: String ="", start_date: String ="", end_date: String="") {
        status.value = true
        NetworkConfig.memberApi(token).orderProduct(page, length, search, start_date, end_date).enqueue(object : Callback<OrderProdukModel> {
            override fun onFailure(call: Call<OrderProdukModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            // On Android, Retrofit runs these callbacks on the main thread, so setting value
            // directly on the LiveData is allowed. On failure, data is left unchanged.
            override fun onResponse(call: Call<OrderProdukModel>, response: Response<OrderProdukModel>) {
                status.value = false
                val res = response.body()
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, res?.code, res?.msg) {
                    data.value = res?.data
                }
            }
        })
    }
}
