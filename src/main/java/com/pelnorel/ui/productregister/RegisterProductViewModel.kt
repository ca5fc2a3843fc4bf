/*
 * Loads the register-product data through a Retrofit call authorised by the given token and
 * publishes the result through two LiveData fields. Status is true while a request is in flight
 * and false once it fails or answers. Data is assigned inside the block passed to
 * RetrofitHandler.checkResponse, together with the HTTP success flag and the body's code and
 * message.
 */
package com.pelnorel.ui.productregister

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.product.RegisterProductModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterProductViewModel constructor(val mContext: Context, val token : String) : ViewModel() {
    var data : MutableLiveData<RegisterProductModel> = MutableLiveData()
    var status : MutableLiveData<Boolean> = MutableLiveData()

    fun registerProduct() {
        // This is set before enqueueing so observers show loading at once; Retrofit delivers
        // enqueue callbacks on Android's main thread, which lets them assign value directly.
        status.value = true
        NetworkConfig.memberApi(token).registerProduct().enqueue(object : Callback<RegisterProductModel> {
            override fun onFailure(call: Call<RegisterProductModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<RegisterProductModel>, response: Response<RegisterProductModel>) {
                val model = response.body()
                // Status turns false before the response is checked, so the spinner hides even
                // when the body is null or rejected.
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg) {
                    data.value = model
                }
            }
        })
    }
}
