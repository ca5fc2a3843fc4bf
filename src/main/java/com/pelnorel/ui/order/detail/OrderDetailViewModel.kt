/*
 * Fetches an order's details, tracking status and packing photos over the member API using the
 * token and order id. Each result is exposed through its own LiveData. The detail request starts
 * at construction and picks the product or digital endpoint from isDigital. Tracking and photos
 * load only when their methods are called. All three requests share one status flag, which is set
 * true before the call and false in both callbacks. Results are stored only when
 * RetrofitHandler.checkResponse runs the success lambda. Failures go to RetrofitHandler.failure.
 */
package com.pelnorel.ui.order.detail

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.order.OrderDetailProductModel
import com.pelnorel.model.order.OrderDetailProductModelData
import com.pelnorel.model.order.OrderPhotoPackingModel
import com.pelnorel.model.order.OrderTrackingStatusModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderDetailViewModel (val mContext : Context, val token : String, val idOrder : String, val isDigital : Boolean) : ViewModel(){
    /**
     * Holds only the data part of the detail response, while the other two LiveData fields hold
     * whole response models.
     */
    var data = MutableLiveData<OrderDetailProductModelData>()
    var dataTrackingStatus = MutableLiveData<OrderTrackingStatusModel>()
    var dataPhotoPacking = MutableLiveData<OrderPhotoPackingModel>()
    /**
     * Loading flag shared by all three requests. With overlapping calls, the first one to finish
     * sets it false while the others are still pending.
     */
    var status = MutableLiveData<Boolean>()

    init {
        // The request starts as soon as the ViewModel is built. LiveData keeps the last value, so
        // an observer attached later still receives it.
        getDataProduct()
    }

    fun getDataProduct(){
        status.value = true
        if (!isDigital){

            NetworkConfig.memberApi(token).orderProductDetail(idOrder).enqueue(callback())

        }else{

            NetworkConfig.memberApi(token).ordeDigitalDetail(idOrder).enqueue(callback())

        }

    }

    /**
     * One callback type serves both detail endpoints, since both return OrderDetailProductModel. A
     * new callback object is made on each call.
     */
    fun callback() : Callback<OrderDetailProductModel> {
        return object : Callback<OrderDetailProductModel> {
            override fun onFailure(call: Call<OrderDetailProductModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<OrderDetailProductModel>, response: Response<OrderDetailProductModel>) {
                // The body can be null, for example on an unsuccessful response. Then code and msg
                // reach checkResponse as null, and data may be set to null.
                val model = response.body()
                // The flag is cleared before checkResponse, so loading ends whether or not the
                // lambda runs.
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg, {
                    data.value = model?.data
                })
            }

        }
    }

    /**
     * Loads on demand only. It reuses the shared status flag, and a result replaces any earlier
     * tracking value.
     */
    fun trackingStatus(){
        status.value = true
        NetworkConfig.memberApi(token).trackingStatus(idOrder).enqueue(object :
            Callback<OrderTrackingStatusModel> {
            override fun onFailure(call: Call<OrderTrackingStatusModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<OrderTrackingStatusModel>, response: Response<OrderTrackingStatusModel>) {
                val model = response.body()
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg, {
                    dataTrackingStatus.value = model
                })
            }

        })
    }

    /**
     * Same pattern as trackingStatus, storing the whole packing-photo response on success.
     */
    fun photoPacking(){
        status.value = true
        NetworkConfig.memberApi(token).photoPacking(idOrder).enqueue(object :
            Callback<OrderPhotoPackingModel> {
            override fun onFailure(call: Call<OrderPhotoPackingModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<OrderPhotoPackingModel>, response: Response<OrderPhotoPackingModel>) {
                val model = response.body()
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg, {
                    dataPhotoPacking.value = model
                })
            }

        })
    }
}
