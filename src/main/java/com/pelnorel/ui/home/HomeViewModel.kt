/*
 * Loads home screen data once at construction, using the member endpoint when a token is given and
 * the guest endpoint otherwise. A body that passes RetrofitHandler.checkResponse is published to
 * data. Failures go to RetrofitHandler.failure, and status is exposed but not set here.
 */
package com.pelnorel.ui.home

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.home.HomeModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeViewModel(val mContext: Context, val token: String?) : ViewModel() {

    var data: MutableLiveData<HomeModel> = MutableLiveData()
        private set
    val status = MutableLiveData<Boolean>()

    init {
        load()
    }

    internal fun load() {
        // The guest call is created first and replaced for any non-null token.
        var call = NetworkConfig.api().homeGuest()
        if (token != null) {
            call = NetworkConfig.memberApi(token).home()
        }

        call.enqueue(object : Callback<HomeModel> {
            override fun onFailure(call: Call<HomeModel>, t: Throwable) {
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<HomeModel>, response: Response<HomeModel>) {
                val data = response.body()
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, data?.code, data?.msg) {
                    this@HomeViewModel.data.value = data

                }
            }

        })
    }
}
