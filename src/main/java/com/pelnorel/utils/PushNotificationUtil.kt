/*
 * Turns a Firebase data message into a system notification. defaultNotification reads fields from
 * the data map with fallbacks and posts a discussion event on EventBus when click_action is 4. It
 * creates a channel on Android O and newer, then picks a target activity intent from click_action
 * and the user's notification preferences. Finally it builds the notification, adding a big
 * picture loaded through Glide when an image URL is given, and posts it on the UI thread. Each
 * private helper builds one launch intent with its extras.
 */
package com.pelnorel.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.pelnorel.R
import com.pelnorel.model.product_discus.DiscusModelEvent
import com.pelnorel.model.product_discus.ProductDiscusModel
import com.pelnorel.services.AppFirebaseMessagingService
import com.pelnorel.storage.UserPreference
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.notif.NotificationActivity
import com.pelnorel.ui.order.detail.OrderDetailActivity
import com.pelnorel.ui.product_discus.ProductDiscusActivity
import com.bumptech.glide.Glide
import com.google.firebase.messaging.RemoteMessage
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread

class PushNotificationUtil(val context: Context) {

    companion object {
        const val RC = 120
        val TAG = AppFirebaseMessagingService.TAG
    }

    fun defaultNotification(remoteMessage: RemoteMessage) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val up = UserPreference(sp)
        // get data
        val title = remoteMessage.data["title"] ?: "No title"
        val message = remoteMessage.data["body"] ?: "No body"
        val image = remoteMessage.data["image"] ?: ""
        // The id defaults to "0" and is reused as the intent extra, the group tag and, through
        // toLong, the notification id, so it must be numeric for notify to succeed.
        val id = remoteMessage.data["id"] ?: "0"
        val channel = remoteMessage.data["android_channel"] ?: "0"
        val notifIcon = BitmapFactory.decodeResource(context.resources, R.drawable.iconapp)

        val click = remoteMessage.data["click_action"] ?: "0"

        // The discussion event is posted before the preference checks below, so listeners receive
        // the new message even when the notification itself is suppressed.
        if (click == "4") {
            val discus = ProductDiscusModel.Data.Diskusi(
                    remoteMessage.data["created_at"] ?: "",
                    remoteMessage.data["cs"] ?: "",
                    remoteMessage.data["body"] ?: "",
                    remoteMessage.data["image"] ?: "",
                    remoteMessage.data["status"] ?: ""
            )

            EventBus.getDefault().post(DiscusModelEvent(discus, id))
        }

        // Every distinct android_channel value gets its own channel id, and the raw value is the
        // name the user sees.
        val channelID = "com.pelnorel.$channel.channel"
        // Channels exist only from Android O, and the channel is requested again on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = channel

            val importance = NotificationManager.IMPORTANCE_HIGH

            val mChannel = NotificationChannel(channelID, name, importance)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(mChannel)

        }

        // Each branch returns from the whole function when the user has turned that category off,
        // so nothing is shown. Codes 2 and 3 both follow the order setting, and 3 marks the order
        // as digital. Any unknown code opens MainActivity.
        val intent = when (click) {
            "1" -> // Notification //
                if (up.isShowNotif()) notificationActivity(id)
                else return
            "2" ->
                if (up.isShowNotifOrder()) orderDetailActivity(false, id)
                else return
            "3" ->
                if (up.isShowNotifOrder()) orderDetailActivity(true, id)
                else return
            "4" -> // Discus //
                if (up.isShowNotif()) discusActivity(id)
                else return
            else -> if (up.isShowNotif()) mainActivity()
            else return
        }

        // A time-based request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one. toInt keeps only
        // the low 32 bits.
        val requestCode = System.currentTimeMillis().toInt()
        val pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Notifications that carry the same id share this group.
        val tag = "NOTIF_TAG_$id"

        Log.d(TAG, tag)

        val notificationBuilder = NotificationCompat.Builder(context, channelID)
            .setContentTitle(title)
            .setContentText(message)
            .setLargeIcon(notifIcon)
            .setSmallIcon(R.drawable.ic_logo_b)
            .setAutoCancel(true)
            .setGroup(tag)
            .setContentIntent(pendingIntent)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        // The future's get blocks the calling thread until the image loads. Any failure is logged,
        // and the notification is then shown without the picture.
        try {
            if (image != "") {
                val fImage = Glide.with(context)
                        .asBitmap()
                        .load(image)
                        .submit()
                val bigPictureStyle = NotificationCompat.BigPictureStyle()
                        .bigPicture(fImage.get())
                        .bigLargeIcon(null)
                notificationBuilder.setStyle(bigPictureStyle)
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }

        context.runOnUiThread {
            // Using the id as the notification id means a later message with the same id replaces
            // the earlier notification.
            NotificationManagerCompat.from(context).notify(id.toLong().toInt(), notificationBuilder.build())
        }

    }

    private fun notificationActivity(id: String): Intent {
        val notificationIntent = Intent(context, NotificationActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notificationIntent.putExtra("idMessage", id)
        return notificationIntent
    }

    private fun mainActivity(): Intent {
        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return notificationIntent
    }

    private fun orderDetailActivity(isDigital : Boolean, id: String): Intent {
        val notificationIntent = Intent(context, OrderDetailActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notificationIntent.putExtra("idOrder", id)
        // The extra is added only when true, so a reader must treat its absence as false.
        if(isDigital) notificationIntent.putExtra("isDigital", true)
        return notificationIntent
    }

    private fun discusActivity(id: String): Intent {
        val discusIntent = Intent(context, ProductDiscusActivity::class.java)
        // Unlike the other helpers, CLEAR_TASK with NEW_TASK empties the task, so the discussion
        // screen opens as its only activity.
        discusIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The key here is id_order, not idOrder as in orderDetailActivity.
        discusIntent.putExtra("id_order", id)
        return discusIntent
    }

}
