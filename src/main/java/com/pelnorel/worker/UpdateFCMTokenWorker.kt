/*
 * Sends a new FCM token, taken from the input data, to the server. The request is authorised with
 * the user token stored in default shared preferences, not with the input value. With no stored
 * user token, no request is made and the work ends as done.
 */
package com.pelnorel.worker

import android.content.Context
import android.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.pelnorel.model.DefaultModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.storage.UserPreference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.CountDownLatch

class UpdateFCMTokenWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {

        val token = inputData.getString("token").toString()
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val userPreference = UserPreference(sp)

        var result = Result.success()
        // Without a stored user token the block is skipped and result stays success, so
        // WorkManager won't retry before a login.
        userPreference.token?.let {
            val api = NetworkConfig.memberApi(userPreference.token!!)
            // The request runs asynchronously; the worker waits for its answer and asks to be
            // retried when it fails.
            val done = CountDownLatch(1)
            api.refreshTokenFCM(token).enqueue(object : Callback<DefaultModel> {
                override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                    result = Result.retry()
                    done.countDown()
                }

                override fun onResponse(call: Call<DefaultModel>, response: Response<DefaultModel>) {
                    // The write from the callback thread is published by countDown before await
                    // returns on the worker thread.
                    if (!response.isSuccessful) result = Result.retry()
                    done.countDown()
                }
            })
            done.await()
        }

        // The result is success when the user token is absent or the server answers 2xx; it is
        // retry on a non-2xx status or a network failure.
        return result
    }
}
