/*
 * Requests the podcast model as soon as the view model is built and exposes it through LiveData.
 * status is set true when a request starts and false once a reply or failure returns. data is set
 * only inside the block handed to RetrofitHandler.checkResponse together with the success flag,
 * code and message.
 */
package com.pelnorel.ui.podcast

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.podcast.PodcastModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PodcastViewModel(var mContext: Context): ViewModel() {

    var data = MutableLiveData<PodcastModel>()
    var status = MutableLiveData<Boolean>()

    init {
        load()
    }

    fun load(){
        status.value = true
        NetworkConfig.api().podcast().enqueue(object : Callback<PodcastModel>{
            override fun onFailure(call: Call<PodcastModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<PodcastModel>,
                response: Response<PodcastModel>
            ) {
                status.value = false
                // Retrofit gives a null body for unsuccessful replies, so code and msg then reach
                // the check as null.
                val model = response.body()
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg){
                    status.value = false
                    data.value = model
                }
            }

        })
    }


}
