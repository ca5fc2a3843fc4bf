/*
 * Adds one product to the user's wishlist on the server as background work. The auth token and
 * product id come from the input data. The worker blocks until the request answers, and the
 * outcome decides whether WorkManager runs it again.
 */
package com.pelnorel.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.pelnorel.model.DefaultModel
import com.pelnorel.network.NetworkConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.CountDownLatch

class WishlistWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams){

    override fun doWork(): Result {

        val token = inputData.getString("token").toString()
        // A missing key becomes the text "null" because toString is called on the nullable result.
        val idProduct = inputData.getString("idProduct").toString()

        val api = NetworkConfig.memberApi(token)
        // The request runs asynchronously; the worker waits for its answer and asks to be retried
        // when it fails.
        var result = Result.success()
        val done = CountDownLatch(1)
        api.addWishlist(idProduct).enqueue(object : Callback<DefaultModel>{
            override fun onResponse(call: Call<DefaultModel>, response: Response<DefaultModel>) {
                // Set on the callback thread; countDown before await returns makes the write
                // visible to the worker thread.
                if (!response.isSuccessful) result = Result.retry()
                done.countDown()
            }

            override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                result = Result.retry()
                done.countDown()
            }

        })
        done.await()

        // The result is success only for a 2xx response, and retry for any other status or a
        // network failure.
        return result
    }
}
