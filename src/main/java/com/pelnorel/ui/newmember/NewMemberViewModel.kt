/*
 * Fetches a page of digital orders for the member token, then the detail of the first order, and
 * publishes that detail through data. load runs once from init with page 1 and length 10. Its
 * success block starts loadDetail, so data changes only after both requests have been answered and
 * handled by RetrofitHandler.
 */
package com.pelnorel.ui.newmember

import android.annotation.SuppressLint
import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.order.OrderDetailModel
import com.pelnorel.model.order.OrderDigitalModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewMemberViewModel(
   val mContext: Context,
   val token: String
) : ViewModel() {
   /**
    * Only loadDetail sets this, with the detail body; the order list itself is never published, so
    * an empty list leaves data unchanged.
    */
   var data = MutableLiveData<OrderDetailModel>()
   var status = MutableLiveData<Boolean>()
   
   init {
      // Running load from init sends the first request as soon as the view model is built, using
      // the defaults page "1" and length "10".
      load()
   }
   
   @SuppressLint("CheckResult")
   fun load(page: String = "1",
            length: String = "10",
            search: String = "",
            startDate: String = "",
            endDate: String = "",
            sort: String = "") {
      // status turns true as each list request starts and false once it is answered.
      status.value = true
      // Each request gets its API from the token passed in at construction.
      NetworkConfig.memberApi(token)
            .orderDigital(page, length, search, startDate, endDate, sort)
            .enqueue(object : Callback<OrderDigitalModel> {
               override fun onFailure(call: Call<OrderDigitalModel>, t: Throwable) {
                  status.value = false
                  RetrofitHandler.failure(mContext, t)
               }
   
               override fun onResponse(call: Call<OrderDigitalModel>, response: Response<OrderDigitalModel>) {
                  status.value = false
                  // Retrofit returns a null body for unsuccessful responses, so code and msg are
                  // read with safe calls.
                  val res = response.body()
                  RetrofitHandler.checkResponse(mContext, response.isSuccessful, res?.code, res?.msg) {
                     // Loads the detail of the first order, if there is one
                     res?.data?.res?.getOrNull(0)?.idOrder?.let { loadDetail(it) }
                  }
               }
            })
   }
   
   @SuppressLint("CheckResult")
   fun loadDetail(idOrder: String) {
      NetworkConfig.memberApi(token)
            .productDigitalDetail(idOrder)
            .enqueue(object : Callback<OrderDetailModel> {
               override fun onFailure(call: Call<OrderDetailModel>, t: Throwable) {
                  // A failed detail request also clears status, although only load sets it to
                  // true.
                  status.value = false
                  RetrofitHandler.failure(mContext, t)
               }
   
               override fun onResponse(call: Call<OrderDetailModel>, response: Response<OrderDetailModel>) {
                  val res = response.body()
                  RetrofitHandler.checkResponse(mContext, response.isSuccessful, res?.code, res?.msg) {
                     // data holds the whole detail response, including its code and msg, not just
                     // the payload.
                     data.value = res
                  }
               }
            })
   }
}
