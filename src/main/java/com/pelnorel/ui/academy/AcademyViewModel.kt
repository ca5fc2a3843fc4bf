/*
 * Fetches the academy list for a member token, either whole or for one category, and publishes it
 * through LiveData. Both methods set status to true before enqueuing and back to false in either
 * callback, so observers can show loading; a response body reaches data only through the block
 * passed to RetrofitHandler.checkResponse.
 */
package com.pelnorel.ui.academy

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.academy.AcademyModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AcademyViewModel(val mContext:Context, val token:String) :
  ViewModel() {

  /**
   * Shared by load and loadCat, so it holds whichever response ran its block last.
   */
  var data = MutableLiveData<AcademyModel>()
  var status = MutableLiveData<Boolean>()

  fun load() {
    status.value = true
    NetworkConfig.memberApi(token)
      .academys().enqueue(object : Callback<AcademyModel> {
        override fun onFailure(call: Call<AcademyModel>, t: Throwable) {
          status.value = false
          RetrofitHandler.failure(mContext, t)
        }

        override fun onResponse(call: Call<AcademyModel>, response: Response<AcademyModel>) {
          status.value = false
          val model = response.body()
          RetrofitHandler.checkResponse(mContext,response.isSuccessful, model?.code, model?.msg) {
              data.value = model
          }
        }
      })
  }

  /**
   * Same flow as load, with the category id passed to academy.
   */
  fun loadCat(idKategori:String) {
    status.value = true
    NetworkConfig.memberApi(token)
      .academy(idKategori).enqueue(object : Callback<AcademyModel> {
        override fun onFailure(call: Call<AcademyModel>, t: Throwable) {
          status.value = false
          RetrofitHandler.failure(mContext, t)
        }

        override fun onResponse(call: Call<AcademyModel>, response: Response<AcademyModel>) {
          status.value = false
          val model = response.body()
          RetrofitHandler.checkResponse(mContext,response.isSuccessful, model?.code, model?.msg) {
              data.value = model
          }
        }
      })
  }
}
