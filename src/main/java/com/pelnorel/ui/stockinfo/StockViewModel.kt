/*
 * Requests one page of stock for a token, brand id, page and length, and publishes status and data
 * LiveData values that StockActivity observes. status turns true before the call and false when it
 * finishes, whether it succeeds or fails. The body is published from the lambda passed to
 * RetrofitHandler.checkResponse, along with the success flag, code and message. A transport
 * failure goes to RetrofitHandler.failure instead.
 */
package com.pelnorel.ui.stockinfo

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.stock.StockModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StockViewModel(val mContext: Context, val token: String): ViewModel() {

    var data = MutableLiveData<StockModel>()
    var status = MutableLiveData<Boolean>()

    /**
     * The defaults are an empty brand and a page size of "10". StockActivity always passes all
     * three values.
     */
    fun load(idBrand: String = "", page: String, length: String = "10") {
        status.value = true
        NetworkConfig.memberApi(token).stock(idBrand, page, length).enqueue(object : Callback<StockModel> {
            override fun onFailure(call: Call<StockModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<StockModel>, response: Response<StockModel>) {
                // The body is read once here. It may be null, so code and msg are read with safe
                // calls.
                val res = response.body()
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, res?.code, res?.msg) {
                    data.value = res
                }
            }

        })
    }

}
