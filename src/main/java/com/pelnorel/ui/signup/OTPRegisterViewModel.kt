/*
 * Constructing the view model sends the code from init; doVerify is the later step. Both steps
 * share status, which is true from each send until its reply or failure arrives.
 */
package com.pelnorel.ui.signup

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.signup.OTPModel
import com.pelnorel.model.signup.SignUpModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends the WhatsApp OTP to phone as soon as it is built (stepOne), then verifies the code the
 * member types, which creates the account (stepTwo).
 */
class OTPRegisterViewModel(val mContext: Context, fullName: String, phone: String) : ViewModel() {

    var status = MutableLiveData<Boolean>()
    var stepOne = MutableLiveData<SignUpModel>()
    var stepTwo = MutableLiveData<OTPModel>()

    /**
     * fullName and phone are plain constructor parameters used only here, so doVerify has to be
     * given them again.
     */
    init {
        status.value = true
        NetworkConfig.api().otp(fullName, phone).enqueue(object : Callback<SignUpModel> {
            override fun onFailure(call: Call<SignUpModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<SignUpModel>, response: Response<SignUpModel>) {
                status.value = false
                val resp = response.body()
                // The body may be null, so code and msg go in as nullable; stepOne is published
                // only from checkResponse's block, so whether it fires is up to checkResponse.
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, resp?.code, resp?.msg) {
                    stepOne.value = resp
                }
            }
        })
    }

    fun doVerify(fullName: String, password: String, phone: String, otp: String) {
        // status goes false in both callbacks, so a loader bound to it is released on success,
        // rejection and network failure alike.
        status.value = true
        NetworkConfig.api().verifyOTP(fullName, password, phone, otp).enqueue(object : Callback<OTPModel> {
            override fun onFailure(call: Call<OTPModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<OTPModel>, response: Response<OTPModel>) {
                status.value = false
                val resp = response.body()
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, resp?.code, resp?.msg) {
                    stepTwo.value = resp
                }
            }
        })
    }
}
