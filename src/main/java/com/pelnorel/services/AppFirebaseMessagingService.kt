/*
 * Handles push messages and token refreshes for the app. Incoming messages without a qiscus_sdk
 * data key are shown as default notifications. A new token is saved to private preferences under
 * "fb" and then handed to a one-off background job that sends it once a network is available.
 * getToken reads that saved value back.
 */
package com.pelnorel.services

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pelnorel.utils.PushNotificationUtil
import com.pelnorel.worker.UpdateFCMTokenWorker
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class AppFirebaseMessagingService : FirebaseMessagingService() {
    companion object{
        val TAG = this::class.java.name
    }
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, remoteMessage.data.toString())
        // Messages for the Qiscus SDK are not shown as default notifications
        if (!remoteMessage.data.containsKey("qiscus_sdk")){
            PushNotificationUtil(this).defaultNotification(remoteMessage)
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "Refreshed token: $token")
        // getToken reads this same preferences file and key, so both must change together.
        getSharedPreferences("_", MODE_PRIVATE).edit().putString("fb", token).apply()
        updateToken(token)
    }


    /**
     * Returns an empty string rather than null when no token has been saved yet.
     */
    fun getToken(context: Context): String? {
        return context.getSharedPreferences(
            "_",
            Context.MODE_PRIVATE
        ).getString("fb", "")
    }

    fun updateToken(token: String){
        val workManager = WorkManager.getInstance()

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)

        // The job starts only while a network is connected and receives the token under the input
        // key "token".
        val refreshTokenWork = OneTimeWorkRequest.Builder(UpdateFCMTokenWorker::class.java)
            .setInputData(
                Data.Builder()
                    .putString("token", token).build()
            )
            .setConstraints(constraints.build())
            .addTag("refreshToken")
            .build()

        // With REPLACE, an unfinished refreshToken job is cancelled so that this newer token is the
        // one sent.
        workManager.enqueueUniqueWork("refreshToken", ExistingWorkPolicy.REPLACE, refreshTokenWork)
    }
}
