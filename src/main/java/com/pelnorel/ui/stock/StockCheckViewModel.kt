/*
 * Fetches stock for one SKU and publishes it through two LiveData values. status is true while a
 * request is running and false once it ends, and data holds the parsed body. Because init calls
 * load, the first request runs as soon as the view model is built, and observers attached later
 * still get the latest value. Failures go to RetrofitHandler.failure with the context. An
 * unsuccessful HTTP response only clears status and leaves data unchanged.
 */
package com.pelnorel.ui.stock

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.stock.StockCheckModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StockCheckViewModel(var mContext: Context, val sku: String) : ViewModel() {

    val data = MutableLiveData<StockCheckModel>()
    val status = MutableLiveData<Boolean>()

    init {
        load()
    }

    fun load() {
        status.value = true
        NetworkConfig.apiStock().checkStock("YOUR_API_KEY", sku).enqueue(object : Callback<StockCheckModel> {
            override fun onFailure(call: Call<StockCheckModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<StockCheckModel>, response: Response<StockCheckModel>) {
                status.value = false
                if (response.isSuccessful) {
                    data.value = response.body()
                }
            }

        })
    }

}
