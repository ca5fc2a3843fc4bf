/*
 * Holds the product detail screen's state. Constructing it starts a detail request by slug, and
 * loadStock fetches stock for a SKU on demand. Retrofit delivers its callbacks on the Android main
 * thread, so results are assigned to LiveData through value. status turns true only when the
 * detail load starts and false when either request finishes, which lets the screen drive a loading
 * indicator.
 */
package com.pelnorel.ui.product

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.product.ProductDetailModel
import com.pelnorel.model.stock.StockNewModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitErrorHandler
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductDetailViewModel(val mContext: Context, val token: String?, val slug: String) :
    ViewModel() {

    var data = MutableLiveData<ProductDetailModel>()
    var stock = MutableLiveData<StockNewModel>()
    var status = MutableLiveData<Boolean>()

    /**
     * Loading begins at construction, so observers that attach later still get the last value
     * LiveData holds.
     */
    init {
        load()
    }

    fun load() {
        status.value = true

        NetworkConfig.memberApi(token).productDetail(slug).enqueue(object :
            Callback<ProductDetailModel> {
            override fun onFailure(call: Call<ProductDetailModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<ProductDetailModel>,
                response: Response<ProductDetailModel>
            ) {
                val res = response.body()
                // status is cleared before the response is checked, so the indicator stops even
                // when the response is rejected.
                status.value = false

                // data is set only inside the lambda handed to checkResponse, which receives the
                // HTTP success flag and the body's code and message.
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, res?.code, res?.msg) {
                    data.value = res
                }

            }

        })
    }

    fun loadStock(sku: String) {
        NetworkConfig.memberApi(token).productStock(sku).enqueue(object : Callback<StockNewModel> {
            override fun onFailure(call: Call<StockNewModel>, t: Throwable) {
                status.value = false
                RetrofitErrorHandler<StockNewModel>().failure(mContext, t)
            }

            override fun onResponse(
                call: Call<StockNewModel>,
                response: Response<StockNewModel>
            ) {
                val res = response.body()
                status.value = false

                if (response.isSuccessful) {
                    // A successful HTTP response can still carry code 403 in its body. That case
                    // goes to logout just like an HTTP failure, and stock keeps its previous
                    // value.
                    if (res?.code == 403) {
                        RetrofitErrorHandler<StockNewModel>().logout(mContext, response)
                    } else {
                        stock.value = res
                    }
                } else {
                    RetrofitErrorHandler<StockNewModel>().logout(mContext, response)
                }
            }

        })
    }


}
