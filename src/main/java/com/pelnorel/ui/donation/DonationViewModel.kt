/*
 * Fetches donation lists and single donation details asynchronously with Retrofit and publishes
 * the results through LiveData. A result is published only when the response body is present and
 * its status is "success". A network failure is passed to RetrofitHandler.failure together with
 * the held context. The paged list call updates both data and respon, the unpaged call updates
 * only data, and detail updates only detail.
 */
package com.pelnorel.ui.donation

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.donation.DonationDetailModel
import com.pelnorel.model.donation.DonationModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is kept only to hand it to RetrofitHandler.failure.
 */
class DonationViewModel(val mContext: Context) : ViewModel() {
    var data: MutableLiveData<ArrayList<DonationModel.Data.Res>> = MutableLiveData()
    /**
     * Holds the whole model, including the pagination that DonationActivity reads.
     */
    var respon: MutableLiveData<DonationModel> = MutableLiveData()
    var detail: MutableLiveData<DonationDetailModel.Data.Program> = MutableLiveData()
    fun list(page: Int) {
        NetworkConfig.amalSholehApi().donation(page).enqueue(object : Callback<DonationModel> {
            override fun onFailure(call: Call<DonationModel>, t: Throwable) {
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<DonationModel>, response: Response<DonationModel>) {
                val model = response.body()
                // A null body or a non-success status publishes nothing, so observers of respon
                // are not called for that request.
                if (model != null) {
                    if (model.status == "success") {
                        // The data value is set before respon, so an observer of respon already
                        // sees the new list in data.
                        data.value = model.data?.data
                        respon.value = model
                    }
                }
            }

        })
    }

    /**
     * This call sends no page number and leaves respon untouched, so DonationActivity's observer
     * is not triggered.
     */
    fun list() {
        NetworkConfig.amalSholehApi().donation().enqueue(object : Callback<DonationModel> {
            override fun onFailure(call: Call<DonationModel>, t: Throwable) {
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<DonationModel>, response: Response<DonationModel>) {
                val model = response.body()
                if (model != null) {
                    if (model.status == "success") {
                        data.value = model.data?.data
                    }
                }
            }

        })
    }

    /**
     * This writes only to detail and does not touch the list LiveData.
     */
    fun detail(slug: String) {
        NetworkConfig.amalSholehApi().donationDetail(slug).enqueue(object : Callback<DonationDetailModel> {
            override fun onFailure(call: Call<DonationDetailModel>, t: Throwable) {
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<DonationDetailModel>, response: Response<DonationDetailModel>) {
                val model = response.body()
                // A missing program is posted as null. A null body, as with a non-success status,
                // leaves detail untouched.
                if (model?.status == "success") {
                    detail.value = model.data?.program
                }
            }

        })
    }
}
