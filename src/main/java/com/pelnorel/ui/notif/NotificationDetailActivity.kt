/*
 * Shows one notification passed in the "data" extra. If it is unread, it queues a background
 * worker that marks it read once the network is connected. The isRead flag, set when the work is
 * queued, decides whether back returns RESULT_OK, which NotificationActivity counts as one more
 * read notification.
 */
package com.pelnorel.ui.notif

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.pelnorel.R
import com.pelnorel.model.notif.NotificationModelData
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.utils.Tools
import com.pelnorel.worker.ReadNotificationWorker
import com.garvoza.pelnorel.BDate

import kotlinx.android.synthetic.main.activity_notification_detail.*

import org.jetbrains.anko.startActivity

class NotificationDetailActivity : BaseActivity() {
   override fun setLayoutResource(): Int = R.layout.activity_notification_detail
   private lateinit var notifModel: NotificationModelData
   /**
    * True only after readNotif has queued work during this visit.
    */
   private var isRead = false
   
   @SuppressLint("SetTextI18n")
   override fun onViewReady() {
      notifModel = intent.getParcelableExtra("data")
      // Unread is the string "0"; any other value skips the read request.
      if (notifModel.isRead == "0") readNotif(notifModel.id.toString())
      
      date.text = BDate.dateFormatCustom(notifModel.cretedAt.toString())
      notif_title.text = notifModel.title
      notif_content.text = notifModel.text
      // The image is shown only when img is non-empty; otherwise the view is hidden so no blank
      // space is left.
      if (!notifModel.img.isNullOrEmpty()) {
        Tools.displayImageFromUrl(image, null, notifModel.img.toString())
      }else{
         image.visibility = View.GONE
      }
   }
   
   private fun readNotif(id: String) {
      // With the CONNECTED constraint, WorkManager holds the work until a network is available
      // instead of running it offline.
      val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
      val data = Data.Builder()
            .putString("token", preference?.getToken() ?: "")
            .putString("idNotif", id)
            .build()
      val oneTimeWorkRequest: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(ReadNotificationWorker::class.java).setInputData(data).setConstraints(constraints)
                  .addTag("notif($id)")
                  .build()
      // Unique work named by the id with KEEP means reopening the same notification while its work
      // is still pending does not queue a second request.
      WorkManager.getInstance().enqueueUniqueWork(id, ExistingWorkPolicy.KEEP, oneTimeWorkRequest)
      // Set as soon as the work is queued, not when the server confirms it.
      isRead = true
   }
   
   override fun onBackPressed() {
      if (isTaskRoot) {
         startActivity<MainActivity>()
         finish()
      } else {
         // Returns RESULT_OK only when this visit queued a read, so the list counts each newly
         // read notification once.
         if (isRead) {
            val resultIntent = Intent()
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
         } else
            finish()
      }
   }
}
