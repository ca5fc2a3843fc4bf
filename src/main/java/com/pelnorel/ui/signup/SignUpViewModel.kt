/*
 * Runs sign-up in two chained requests. doRegister posts the form, and only a registration
 * response that carries data goes on to getProfile, which calls the member API with the returned
 * token. A successful profile response writes the token, user id and profile to the default shared
 * preferences before it is published on data, so an observer of data can read the stored values at
 * once. status is written from the Retrofit callbacks, which run on the main thread on Android.
 */
package com.pelnorel.ui.signup

import android.content.Context
import android.preference.PreferenceManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.signup.SignUpModel
import com.pelnorel.model.signup.SignUpModelData
import com.pelnorel.model.user.UserModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.storage.UserPreference
import com.pelnorel.utils.RetrofitErrorHandler
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers, then loads the profile with the token the server returns. `status` goes true when
 * registration starts and false when a request fails at the network level or registration is
 * refused.
 */
class SignUpViewModel(val mContext: Context) : ViewModel() {

    var data = MutableLiveData<UserModel>()

    var status = MutableLiveData<Boolean>()

    fun doRegister(nama: String, hp: String, email: String, password: String) {
        status.value = true
        val api = NetworkConfig.api().register(nama, hp, email, password)
        api.enqueue(object : Callback<SignUpModel> {

            override fun onFailure(call: Call<SignUpModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<SignUpModel>, response: Response<SignUpModel>) {

                val resp = response.body()
                // Any body code other than 200, including a missing body, sets status to false
                // before checkResponse runs; checkResponse gets the same code and message.
                if (resp?.code != 200) status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful,
                        code = resp?.code,
                        message = resp?.msg) {
                    // getProfile is called only when the body has data; if data is null, status is
                    // left as it is.
                    resp?.data?.let {
                        getProfile(it)
                    }
                }
            }
        })
    }

    fun getProfile(siginUpModelData: SignUpModelData) {
        // The token and user id are captured here so the profile callback can store them once the
        // profile has loaded.
        val token = siginUpModelData.token.toString()
        val qiscusId = siginUpModelData.userId.toString()

        val api = NetworkConfig.memberApi(token).profile()
        api.enqueue(object : Callback<UserModel> {
            override fun onFailure(call: Call<UserModel>, t: Throwable) {
                // This failure path uses RetrofitErrorHandler, while doRegister uses
                // RetrofitHandler.
                status.value = false
                RetrofitErrorHandler<UserModel>().failure(mContext, t)
            }

            override fun onResponse(call: Call<UserModel>,
                                    response: Response<UserModel>) {

                var resp = response.body()
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, resp?.code, resp?.msg) {

                    var pref = UserPreference(PreferenceManager.getDefaultSharedPreferences(mContext))
                    pref.storeToken(token)
                    pref.storeQiscusId(qiscusId)
                    // The !! throws if the body or its data is null, and by then the token and id
                    // are already stored.
                    pref.storeUserData(resp?.data!!)

                    // data receives the whole response wrapper, not just its data field.
                    data.value = resp

                }
            }
        })
    }
}
