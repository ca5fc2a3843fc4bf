/*
 * Loads the member profile with the token given at construction, then saves that token and the
 * returned user data to the default shared preferences before publishing the model on data. status
 * is set to true when a request starts and back to false when it fails or gets a response, whether
 * or not the response is accepted.
 */
package com.pelnorel.ui.checkout

import android.content.Context
import android.preference.PreferenceManager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.user.UserModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.storage.UserPreference
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckoutFinishViewModel(var mContext: Context,val token: String): ViewModel() {

    /**
     * Receives a value only from inside the checkResponse block, after the user data has been
     * saved.
     */
    var data = MutableLiveData<UserModel>()

    var status = MutableLiveData<Boolean>()

    fun getProfile(){
        // Retrofit's Android callbacks run on the main thread, so setting value directly in them
        // is allowed.
        status.value = true
        NetworkConfig.memberApi(token).profile().enqueue(object : Callback<UserModel> {
            override fun onFailure(call: Call<UserModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<UserModel>, response: Response<UserModel>) {
                status.value = false

                val model = response.body()
                status.value = false
                // The trailing block holds the save-and-publish path, and model in it can still be
                // null when the response had no body.
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful,
                    model?.code,
                    model?.msg
                ) {
                    val spMain = PreferenceManager.getDefaultSharedPreferences(mContext)
                    val preference = UserPreference(spMain)
                    preference.storeToken(token)
                    // If the response has no user data, this throws NullPointerException in the
                    // callback, and nothing is published to data.
                    preference.storeUserData(model?.data ?: throw NullPointerException())
                    data.value = model
                }
            }
        })
    }
}
