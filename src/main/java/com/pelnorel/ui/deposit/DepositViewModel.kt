/*
 * Starts a top-up with an amount and a bank id, and requests an OTP, through the member API,
 * publishing each response to its own LiveData. There is no loading flag here. Each callback
 * passes the HTTP success flag and the body's code and message to RetrofitHandler.checkResponse,
 * together with a lambda that stores the model. Network failures go to RetrofitHandler.failure.
 */
package com.pelnorel.ui.deposit

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.DefaultModel
import com.pelnorel.model.deposit.DepositeModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DepositViewModel(val mContext: Context, val token: String) : ViewModel() {
    var topUpData: MutableLiveData<DepositeModel> = MutableLiveData()
    var otp: MutableLiveData<DefaultModel> = MutableLiveData()

    /**
     * Each call builds a client from the stored token and returns at once. topUpData changes only
     * later, if the callback's lambda publishes.
     */
    fun topUp(nominal: Int, bankId: String) {
        NetworkConfig.memberApi(token).topUp(nominal, bankId).enqueue(object : Callback<DepositeModel> {


            override fun onFailure(call: Call<DepositeModel>, t: Throwable) {
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<DepositeModel>,
                response: Response<DepositeModel>
            ) {

                // Retrofit returns a null body for non-successful responses, so code and msg are
                // read with safe calls and may reach checkResponse as null.
                val model = response.body()
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful,
                    model?.code,
                    model?.msg
                ) {
                    topUpData.value = model
                }

            }
        })
    }

    /**
     * Takes no arguments, so the request carries only the stored token.
     */
    fun requestOTP() {
        NetworkConfig.memberApi(token).requestOTP().enqueue(object : Callback<DefaultModel> {
            override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<DefaultModel>, response: Response<DefaultModel>) {

                val model = response.body()
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful,
                    model?.code,
                    model?.msg
                ) {
                    otp.value = model

                }
            }
        })
    }

}
