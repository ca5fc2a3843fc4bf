/*
 * Fetches challenges from the member API with Retrofit and publishes the results through LiveData.
 * One load overload fetches a paged list into data, and the other fetches a single challenge by
 * slug into dataDetail. Both overloads set status to true before the call and to false on failure
 * or on any reply. Failures go to RetrofitHandler.failure. A reply body is passed to
 * RetrofitHandler.checkResponse together with its success flag, code and message, and the matching
 * LiveData is set only inside the block given to that check.
 */
package com.pelnorel.ui.challenge

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.challenge.ChallengeDetailModel
import com.pelnorel.model.challenge.ChallengeModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChallengeViewModel(val mContext: Context, val token: String?): ViewModel() {

    var data = MutableLiveData<ChallengeModel>()
    var dataDetail = MutableLiveData<ChallengeDetailModel>()
    /**
     * Holds true while a request is in flight.
     */
    var status = MutableLiveData<Boolean>()

    /**
     * The defaults ask for the first page of up to 100 items with an empty search.
     */
    fun load(search: String = "", page : String = "1", length : String = "100") {
        status.value = true
        // The token is handed to NetworkConfig.memberApi for each request.
        NetworkConfig.memberApi(token).challenge(search, page, length).enqueue(object : Callback<ChallengeModel>{
            override fun onFailure(call: Call<ChallengeModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<ChallengeModel>, response: Response<ChallengeModel>) {
                status.value = false
                val model = response.body()
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg) {
                    status.value = false
                    // The whole reply model is published, including its code and msg.
                    data.value = model
                }
            }
        })
    }

    /**
     * A call with a single argument, like load(slug) from ChallengeActivity, resolves to this
     * overload, because Kotlin prefers the candidate that needs no default values.
     */
    fun load(slug: String) {
        status.value = true
        NetworkConfig.memberApi(token).challenge(slug).enqueue(object : Callback<ChallengeDetailModel>{
            override fun onFailure(call: Call<ChallengeDetailModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<ChallengeDetailModel>, response: Response<ChallengeDetailModel>) {
                status.value = false
                val model = response.body()
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg) {
                    status.value = false
                    // Observers of dataDetail receive the whole model and read its data field.
                    dataDetail.value = model
                }
            }
        })
    }

}
