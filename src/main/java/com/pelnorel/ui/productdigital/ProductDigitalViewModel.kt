/*
 * Loads the member's digital product list and exposes it as LiveData together with a loading flag.
 * Construction starts the first load at once, and later loads come from pull-to-refresh. Because
 * LiveData keeps its latest value, observers attached after construction still receive the result.
 */
package com.pelnorel.ui.productdigital

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.product.ProductDigitalModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductDigitalViewModel(val mContext: Context, val token: String) : ViewModel() {

    var data: MutableLiveData<ProductDigitalModel> = MutableLiveData()
    var status: MutableLiveData<Boolean> = MutableLiveData()

    init {
        load()
    }

    fun load() {
        // status is true from the request until either callback runs. onFailure never touches
        // data, so the last list stays; on a response, data changes only from the block given to
        // checkResponse.
        status.value = true
        NetworkConfig.memberApi(token).productDigital().enqueue(object : Callback<ProductDigitalModel> {
            override fun onFailure(call: Call<ProductDigitalModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }
            override fun onResponse(call: Call<ProductDigitalModel>, response: Response<ProductDigitalModel>) {
                val model = response.body()
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg) {
                    data.value = model
                }
            }
        })
    }

}
