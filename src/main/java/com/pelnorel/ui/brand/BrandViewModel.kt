/*
 * Holds the state behind a brand screen: a brand list in data, one brand's detail in brandDialog,
 * and a loading flag in status. load and getBrand each start an asynchronous Retrofit call through
 * NetworkConfig.memberApi(token). On failure the error goes to RetrofitHandler.failure. On a
 * response, RetrofitHandler.checkResponse decides whether the onSuccess block runs and stores the
 * body. Setting value directly relies on Retrofit delivering callbacks on the Android main thread.
 */
package com.pelnorel.ui.brand

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.brand.BrandDialogModel
import com.pelnorel.model.brand.BrandModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BrandViewModel constructor(
    val mContext: Context,
    val token: String?
) : ViewModel() {

    /**
     * Holds the last brand list that passed checkResponse; a failed call leaves the previous value
     * in place.
     */
    var data = MutableLiveData<BrandModel>()
    var brandDialog = MutableLiveData<BrandDialogModel>()
    var status = MutableLiveData<Boolean>()

    /**
     * sort is handed unchanged to the brand endpoint; status goes true here and is set false in
     * both callbacks.
     */
    fun load(sort: String = "") {
        status.value = true
        // A fresh API instance is requested on every call using token, which may be null.
        NetworkConfig.memberApi(token).brand(
            sort = sort
        ).enqueue(object : Callback<BrandModel> {
            override fun onFailure(call: Call<BrandModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<BrandModel>, response: Response<BrandModel>) {
                status.value = false
                val body = response.body()
                status.value = false
                // body may be null, so code and msg are passed as nullable values and
                // checkResponse alone decides whether onSuccess runs.
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful,
                    body?.code,
                    body?.msg,
                    onSuccess = {
                        status.value = false
                        data.value = body
                    }
                )

            }

        })
    }

    /**
     * slug is forwarded to brandDialog; only brandDialog receives the result, and status is
     * cleared in both callbacks.
     */
    fun getBrand(slug: String) {
        NetworkConfig.memberApi(token).brandDialog(slug).enqueue(object :
            Callback<BrandDialogModel> {
            override fun onFailure(call: Call<BrandDialogModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<BrandDialogModel>,
                response: Response<BrandDialogModel>
            ) {
                status.value = false
                val body = response.body()
                status.value = false
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful,
                    body?.code,
                    body?.msg,
                    onSuccess = {
                        brandDialog.value = body
                    }
                )
            }

        })
    }
}
