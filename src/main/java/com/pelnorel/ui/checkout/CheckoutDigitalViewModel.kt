/*
 * Runs two token-authorised checkout requests against the member API and publishes their outcomes
 * as LiveData for an observing screen. Each request sets status to true before enqueuing and back
 * to false in both the failure and response callbacks, so status works as a loading flag. Failures
 * go to RetrofitHandler.failure. Responses pass their success flag, code and message to
 * RetrofitHandler.checkResponse, together with a block that stores the body in result or the
 * payment part in resultDigital.
 */
package com.pelnorel.ui.checkout

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.checkout.CheckoutModel
import com.pelnorel.model.order.OrderModelPembayaran
import com.pelnorel.model.order.OrderSuccessModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckoutDigitalViewModel(val mContext: Context, val token: String) : ViewModel() {
    /**
     * Holds the registration checkout body once checkResponse runs its block.
     */
    var result: MutableLiveData<CheckoutModel> = MutableLiveData()
    var resultDigital: MutableLiveData<OrderModelPembayaran> = MutableLiveData()
    var status: MutableLiveData<Boolean> = MutableLiveData()

    fun checkout(
        districtId: String, address: String, zipCode: String,
        variantId: String, accountNumber: String){
        // LiveData.value must be set on the main thread, so both methods need to be called from
        // it; Retrofit's Android callbacks are delivered there too.
        status.value = true
        NetworkConfig.memberApi(token).checkoutRegistration(districtId, address, zipCode, variantId, accountNumber).enqueue(object :
            Callback<CheckoutModel> {
            override fun onFailure(call: Call<CheckoutModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<CheckoutModel>,
                response: Response<CheckoutModel>
            ) {
                status.value = false
                val model = response.body()
                status.value = false
                RetrofitHandler.checkResponse(
                    mContext, response.isSuccessful, model?.code, model?.msg)
                {
                    result.value = model
                }
            }

        })
    }

    fun checkoutDigital(
        idVariant: String, idRekening: String, bpay: String
    ){
        status.value = true
        NetworkConfig.memberApi(token).checkoutDigital(idVariant, idRekening, bpay).enqueue(object : Callback<OrderSuccessModel>{
            override fun onFailure(call: Call<OrderSuccessModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<OrderSuccessModel>,
                response: Response<OrderSuccessModel>
            ) {
                status.value = false
                val model = response.body()
                status.value = false
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful, model?.code, model?.msg
                ) {
                    // The ?. chain publishes null instead of throwing when the body, its data or
                    // pembayaran is missing.
                    resultDigital.value = model?.data?.pembayaran
                }
            }

        })

    }
}
