/*
 * Loads the member's store list and adds products to a store through the member API, authenticated
 * with the token. Each call sets status to true before enqueueing and back to false when either
 * callback arrives, so status can drive a loading indicator. Responses go through
 * RetrofitHandler.checkResponse with the success flag, code and message. On success, load
 * publishes the model to data and add shows a success toast. Network failures go to an error
 * handler along with mContext, which stays a var so the owner can replace it with a live context.
 */
package com.pelnorel.ui.store

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.DefaultModel
import com.pelnorel.model.store.StoreModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitErrorHandler
import com.pelnorel.utils.RetrofitHandler
import com.pelnorel.utils.Tools

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreViewModel(var mContext: Context, val token: String?) : ViewModel() {

    /**
     * Set only after checkResponse accepts a load response, so observers never receive a failed
     * result.
     */
    var data = MutableLiveData<StoreModel>()
    var status = MutableLiveData<Boolean>()

    /**
     * The storeStatus value is passed to the store call unchanged. Pull-to-refresh uses the empty
     * default.
     */
    fun load(storeStatus: String = "") {
        status.value = true
        NetworkConfig.memberApi(token).store(storeStatus).enqueue(object : Callback<StoreModel> {
            override fun onFailure(call: Call<StoreModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<StoreModel>, response: Response<StoreModel>) {
                val model = response.body()
                // Status is cleared before the response is checked, so the spinner stops whether
                // or not the result is accepted. Assigning value directly relies on Retrofit
                // delivering Android callbacks on the main thread.
                status.value = false
                RetrofitHandler.checkResponse(
                    mContext, response.isSuccessful, model?.code, model?.msg
                ) {
                    data.value = model
                }
            }

        })
    }

    fun add(storeId: String, productId: String) {
        status.value = true
        NetworkConfig.memberApi(token).storeAdd(storeId, productId)
            .enqueue(object : Callback<DefaultModel> {
                override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                    status.value = false
                    // Failures in add use RetrofitErrorHandler, while failures in load use
                    // RetrofitHandler.failure.
                    RetrofitErrorHandler<Any>().failure(mContext, t)
                }

                override fun onResponse(
                    call: Call<DefaultModel>,
                    response: Response<DefaultModel>
                ) {
                    status.value = false
                    val model = response.body()
                    RetrofitHandler.checkResponse(
                        mContext, response.isSuccessful, model?.code, model?.msg
                    ) {
                        Tools.toastSuccess(mContext, model?.msg.toString())
                    }
                }

            })
    }
}
