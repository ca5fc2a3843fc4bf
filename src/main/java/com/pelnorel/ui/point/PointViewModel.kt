/*
 * Fetches a page of point history for a member token and publishes the nested list through
 * LiveData. Construction loads page 1 with length 10 and empty filters; later pages are requested
 * by the fragment with its own counter. status is true while a request is pending and false once
 * it replies or fails. The list is set only when RetrofitHandler.checkResponse runs its block.
 */
package com.pelnorel.ui.point

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.point.PointModel
import com.pelnorel.model.point.PointModelHistory
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PointViewModel(var mContext: Context, val token: String): ViewModel() {

    var data = MutableLiveData<ArrayList<PointModelHistory>>()
    var status = MutableLiveData<Boolean>()

    init {
        loadHistory()
    }

    /**
     * All parameters are strings passed unchanged to historyPoint; the defaults match the
     * fragment's initial page and length.
     */
    fun loadHistory(page: String = "1", length: String = "10", search: String = "", start_date: String = "", end_date: String = ""){
        status.value = true
        NetworkConfig.memberApi(token).historyPoint(page, length, search, start_date, end_date).enqueue(object : Callback<PointModel>{
            override fun onFailure(call: Call<PointModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<PointModel>,
                response: Response<PointModel>
            ) {
                val model = response.body()
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg){
                    // The nested list replaces the LiveData value, an empty one when the body has
                    // none; the observing fragment decides whether to append or replace.
                    data.value = model?.data?.data ?: ArrayList()
                }
            }
        })
    }

}
