/*
 * Fetches one page of a store's products through the member API for the given token and publishes
 * the result to observers. load sets status to true and enqueues the call, and both callbacks set
 * status back to false. data changes only if RetrofitHandler.checkResponse runs the lambda it is
 * handed.
 */
package com.pelnorel.ui.storeproduct

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.product.ProductModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreProductViewModel(val mContext: Context, val token: String) : ViewModel() {

    /**
     * Only this class writes these; observers can read but not replace them.
     */
    var data = MutableLiveData<ProductModel>()
        private set
    var status = MutableLiveData<Boolean>()
        private set

    /**
     * Every filter travels as a string. Omitted filters default to empty, with page "1" and limit
     * "10".
     */
    fun load(
        page: String = "1",
        search: String = "",
        min_price: String = "",
        max_price: String = "",
        brand: String = "",
        kategori: String = "",
        sort: String = "",
        limit: String = "10",
        storeId: String = ""
    ) {
        status.value = true
        NetworkConfig.memberApi(token)
            .productStore(
                page,
                search,
                min_price,
                max_price,
                brand,
                kategori,
                sort,
                limit,
                storeId
            )
            .enqueue(object : Callback<ProductModel> {
                override fun onFailure(call: Call<ProductModel>, t: Throwable) {

                    status.value = false
                    // Network or conversion failures go to RetrofitHandler.failure, and data keeps
                    // its previous value.
                    RetrofitHandler.failure(mContext, t)
                }

                override fun onResponse(
                    call: Call<ProductModel>,
                    response: Response<ProductModel>
                ) {
                    val body = response.body()
                    // Cleared before the response is checked, so loading ends even when the body
                    // is rejected.
                    status.value = false

                    RetrofitHandler.checkResponse(
                        mContext,
                        response.isSuccessful,
                        body?.code,
                        body?.msg
                    ) {

                        // The body may be null here, since only its code and msg were passed to
                        // the check.
                        data.value = body
                    }


                }
            })
    }
}
