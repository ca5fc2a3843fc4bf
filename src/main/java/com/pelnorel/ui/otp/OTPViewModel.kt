/*
 * Each call enqueues one Retrofit request and routes its reply into its own LiveData through a
 * callback built for it; withdraw authenticates with the member token, resetPassword uses the
 * plain API.
 */
package com.pelnorel.ui.otp

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.DefaultModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends the OTP the member typed, for a withdrawal or a password reset. Any successful reply is
 * published: OTPActivity judges its code itself.
 */
class OTPViewModel(val mContext: Context) : ViewModel() {

    /**
     * Neither LiveData is cleared between calls, so a new observer gets the last reply.
     */
    var withdrawData = MutableLiveData<DefaultModel>()
    var resetData = MutableLiveData<DefaultModel>()

    fun withdraw(token: String, nominal: String, bankId: String, otp: String) {
        NetworkConfig.memberApi(token).withdraw(nominal, bankId, otp).enqueue(callback(withdrawData))
    }

    fun resetPassword(phone: String, otp: String, newPassword: String) {
        NetworkConfig.api().verifyReset(phone, otp, newPassword).enqueue(callback(resetData))
    }

    /**
     * A new callback is built per request, bound to the LiveData that request should fill.
     */
    private fun callback(data: MutableLiveData<DefaultModel>) = object : Callback<DefaultModel> {
        override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
            RetrofitHandler.failure(mContext, t)
        }

        override fun onResponse(call: Call<DefaultModel>, response: Response<DefaultModel>) {
            // An unsuccessful HTTP reply publishes nothing and shows nothing; only transport
            // errors reach RetrofitHandler.failure.
            if (response.isSuccessful) {
                data.value = response.body()
            }
        }
    }
}
