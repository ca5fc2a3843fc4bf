/*
 * Fetches one page of products with the given filters and publishes the result through LiveData.
 * load sets status to true, picks the member API when a token is present or the public API
 * otherwise, and enqueues the call. Both callbacks clear status, and RetrofitHandler receives the
 * outcome, with a lambda that posts the body to data.
 */
package com.pelnorel.ui.product

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.product.ProductModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductViewModel(
    var mContext: Context,
    val token: String?
) :
    ViewModel() {
    /**
     * The private setter stops callers from swapping the LiveData object, while its value stays
     * writable.
     */
    var data = MutableLiveData<ProductModel>()
        private set
    var status = MutableLiveData<Boolean>()
        private set

    fun load(
        page: String = "1",
        search: String = "",
        min_price: String = "",
        max_price: String = "",
        brand: String = "",
        kategori: String = "",
        sort: String = "",
        limit: String = "10",
        brandType: String = "",
        statusPromo: String = ""
    ) {
        status.value = true
        val services = NetworkConfig.api()
        val api = if (token != null)
            NetworkConfig.memberApi(token)
        else
            services

        api.product(
            page,
            search,
            min_price,
            max_price,
            brand,
            kategori,
            sort,
            limit,
            brandType,
            statusPromo
        ).enqueue(object :
            Callback<ProductModel> {
            override fun onFailure(call: Call<ProductModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<ProductModel>, response: Response<ProductModel>) {
                val res = response.body()
                // Assigning value directly relies on Retrofit delivering callbacks on the Android
                // main thread. status is cleared before the check, so it turns false whether or
                // not data is updated.
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, res?.code, res?.msg, {
                    data.value = res
                })
            }
        })
    }
}
