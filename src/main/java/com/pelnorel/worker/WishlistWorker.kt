package com.pelnorel.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.pelnorel.model.DefaultModel
import com.pelnorel.network.NetworkConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WishlistWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams){

    override fun doWork(): Result {

        val token = inputData.getString("token").toString()
        // A missing idProduct becomes the text "null" through toString() and is still sent.
        val idProduct = inputData.getString("idProduct").toString()

        // The API client is built from the token passed in input data for each run.
        val api = NetworkConfig.memberApi(token)
        // The request runs asynchronously; the worker reports success without waiting for it
        api.addWishlist(idProduct).enqueue(object : Callback<DefaultModel>{
            override fun onResponse(call: Call<DefaultModel>, response: Response<DefaultModel>) {

            }

            override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                Result.failure()
            }

        })

        return Result.success()
    }
}
