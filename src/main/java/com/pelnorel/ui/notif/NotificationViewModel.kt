/*
 * Fetches one page of notifications from the member API with the given token and publishes the
 * body through data, while status is true during a request. Construction loads page 1 at once with
 * the default arguments, so observers get a first result without calling load.
 */
package com.pelnorel.ui.notif

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.notif.NotificationModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationViewModel(var mContext: Context, val token: String): ViewModel() {

    var data = MutableLiveData<NotificationModel>()
    var status = MutableLiveData<Boolean>()

    init {
        load()
    }

    fun load(page: String = "1", search: String = "", length: String = "10") {

        // Both callbacks set status back to false, so it drops on failure too.
        status.value = true
        NetworkConfig.memberApi(token).notif(page, search, length).enqueue(object: Callback<NotificationModel> {

            override fun onFailure(call: Call<NotificationModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<NotificationModel>, response: Response<NotificationModel>) {
                val res = response.body()
                status.value = false
                // data changes only when checkResponse runs this block.
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, res?.code, res?.msg, {
                    data.value = res
                })
            }
        })
    }
}
