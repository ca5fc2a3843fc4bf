/*
 * Loads one page of wishlist products with optional filters and publishes the result through
 * LiveData. Each load call sets status to true, sends the request through the member API when a
 * token was given or the public API otherwise, and sets status back to false in both callback
 * branches. The callbacks assign LiveData values directly, which works because Retrofit on Android
 * delivers them on the main thread.
 */
package com.pelnorel.ui.wishlist

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.product.ProductModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WishlistViewModel(val mContext: Context, val token: String?) : ViewModel() {
    /**
     * Receives the parsed page only through the block passed to RetrofitHandler.checkResponse, so
     * observers never see a failed or unaccepted response here.
     */
    val data = MutableLiveData<ProductModel>()
    /**
     * True while a request is in flight; observers can use it to show or hide a loading indicator.
     */
    val status = MutableLiveData<Boolean>()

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
    ) {
        // Set before enqueueing so the loading state is visible even if the response arrives
        // immediately.
        status.value = true
        val call = NetworkConfig.api().wishlist(
            page,
            search,
            min_price,
            max_price,
            brand,
            kategori,
            sort,
            limit,
            brandType
        )
        // Logged-in users query the member API instead of the public one
        (if (token != null) NetworkConfig.memberApi(token)
            .wishlist(
                page,
                search,
                min_price,
                max_price,
                brand,
                kategori,
                sort,
                limit,
                brandType
            ) else call).enqueue(object : Callback<ProductModel> {
            // Network or parsing errors end loading and are reported through RetrofitHandler
            // without touching data.
            override fun onFailure(call: Call<ProductModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<ProductModel>,
                response: Response<ProductModel>,
            ) {
                // The body can be null on an error status, so code and msg are read with safe
                // calls and reach checkResponse as null.
                val model = response.body()
                status.value = false
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful,
                    model?.code,
                    model?.msg) { data.value = model }
            }
        })
    }
}
