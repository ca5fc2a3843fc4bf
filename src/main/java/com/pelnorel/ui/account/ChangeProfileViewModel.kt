/*
 * Sends a member's profile update and reports the result through two LiveData fields. save sets
 * status to true before the request is enqueued, and both callbacks set it back to false, so an
 * observer can show a loading state for the whole call. data receives the parsed body only on a
 * successful response, while transport failures go to RetrofitErrorHandler with the stored
 * context.
 */
package com.pelnorel.ui.account

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.DefaultModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitErrorHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeProfileViewModel(var mContext: Context, val token: String) : ViewModel() {

    var data = MutableLiveData<DefaultModel>()
    var status = MutableLiveData<Boolean>()

    fun save(
        nama: String,
        tmpLahir: String,
        tglLahir: String,
        alamat: String,
        idAlamat: String,
        posKode: String
    ) {
        status.value = true
        NetworkConfig.memberApi(token)
            .profileUpdate(nama, tmpLahir, tglLahir, alamat, idAlamat, posKode)
            .enqueue(object : Callback<DefaultModel> {
                override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                    status.value = false
                    RetrofitErrorHandler<DefaultModel>().failure(mContext, t)
                }

                override fun onResponse(call: Call<DefaultModel>, response: Response<DefaultModel>) {
                    status.value = false
                    val model = response.body()
                    // A non-successful HTTP response leaves data unchanged, so its observers are
                    // not notified.
                    if(response.isSuccessful){
                        data.value = model
                    }
                }
            })
    }

}
