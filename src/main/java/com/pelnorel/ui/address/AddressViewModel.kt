/*
 * Fetches province, city and district lists from the network and publishes each accepted result to
 * one LiveData, while a second LiveData tracks whether a request is in flight. The province list
 * is requested on construction, and the caller triggers city and district loads with a parent id.
 * All three requests write to the same data holder, so the last accepted response is what
 * observers see. Failures go to RetrofitHandler with the stored context.
 */
package com.pelnorel.ui.address

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.address.AddressModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressViewModel(var mContext:Context) : ViewModel() {
    /**
     * Holds the latest list from any of the three requests. The setter is private, so only this
     * class writes to it.
     */
    var data:MutableLiveData<AddressModel> = MutableLiveData()
        private set
    /**
     * Set to true when a request starts and back to false on failure or on any response, whether
     * or not that response is accepted.
     */
    var status:MutableLiveData<Boolean> = MutableLiveData()
        private set

    /**
     * Requested at creation, so the first value observers of data receive is the province list.
     */
    init {
        loadProvince()
    }

    private fun loadProvince() {
        status.value = true
        NetworkConfig.apiCour().province().enqueue(object : Callback<AddressModel> {
            override fun onFailure(call: Call<AddressModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<AddressModel>, response: Response<AddressModel>) {
                status.value = false
                val model = response.body()
                status.value = false

                // data is set only inside the block passed to checkResponse, which gets the HTTP
                // success flag and the body's code and msg. With a null body, both code and msg
                // are null.
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg) {
                    data.value = model
                }

            }

        })
    }

    /**
     * Overwrites whatever data holds, such as the province list, with the response for
     * id_province.
     */
    fun loadCity(id_province: String) {
        status.value = true
        NetworkConfig.apiCour().city(id_province).enqueue(object : Callback<AddressModel> {
            override fun onFailure(call: Call<AddressModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<AddressModel>, response: Response<AddressModel>) {
                val model = response.body()
                status.value = false

                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg) {
                    status.value = false
                    data.value = model
                }
            }

        })
    }

    /**
     * Follows the same flow as loadCity, requesting by id_city. Its result also replaces data.
     */
    fun loadDistrict(id_city: String) {
        status.value = true
        NetworkConfig.apiCour().district(id_city).enqueue(object : Callback<AddressModel> {
            override fun onFailure(call: Call<AddressModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<AddressModel>, response: Response<AddressModel>) {
                val model = response.body()
                status.value = false

                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg) {
                    status.value = false
                    data.value = model
                }
            }

        })
    }


}
