/*
 * Feeds FCM data messages straight into AppFirebaseMessagingService and inspects what
 * NotificationManager then holds: title, text, channel, and which screen each notification's
 * content intent opens for each click_action. Each push uses its id as the notification id, so a
 * null lookup means the service posted nothing for that message. The second test also turns off
 * switches in SettingActivity, checking that order pushes and then all kinds are silenced for
 * later messages.
 */
package com.pelnorel.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.notif.NotificationActivity
import com.pelnorel.ui.order.detail.OrderDetailActivity
import com.pelnorel.ui.product_discus.ProductDiscusActivity
import com.pelnorel.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest : AppHost() {
    private val service by lazy { Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get() }
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Delivers a push message as FCM would; the notification it posts, or null. */
    private fun push(click: String, id: String, vararg more: Pair<String, String>): Notification? {
        // The extra pairs are added last, so they can add keys such as qiscus_sdk or override the
        // defaults.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(
            mapOf("title" to "Judul $id", "body" to "Isi $id", "id" to id, "click_action" to click, "android_channel" to "umum") + more).build())
        // Runs the main looper a while so any work the service hands to it has run before the
        // lookup.
        settle()
        // The message id must be numeric: toInt throws otherwise.
        return notifications.getNotification(id.toInt())
    }

    /**
     * savedIntent is the Intent wrapped by the PendingIntent, so its component and extras show
     * what a tap would open.
     */
    private fun opens(n: Notification?): Intent = shadowOf(n!!.contentIntent).savedIntent

    @Test
    fun aNoticeOpensTheNotificationListOfTheMember() {
        preference.storeToken("token-dewi")
        val n = push("1", "501")
        assertEquals("Judul 501", n!!.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Isi 501", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("com.pelnorel.umum.channel", n.channelId)
        val open = opens(n)
        assertEquals("501", open.getStringExtra("idMessage"))
        val list = launch(open).findViewById<RecyclerView>(R.id.recyclerView)
        // The opened list is awaited until the server's two notifications are shown.
        assertTrue(runUntil { list.adapter?.itemCount == 2 })
    }

    @Test
    fun eachClickActionOpensItsScreenAndTheSettingsSilenceTheirKind() {
        assertEquals(OrderDetailActivity::class.java.name, opens(push("2", "502")).component!!.className)
        opens(push("3", "503")).let {
            assertEquals("503", it.getStringExtra("idOrder"))
            assertTrue(it.getBooleanExtra("isDigital", false))
        }
        opens(push("4", "504")).let {
            assertEquals(ProductDiscusActivity::class.java.name, it.component!!.className)
            assertEquals("504", it.getStringExtra("id_order"))
        }
        assertEquals(MainActivity::class.java.name, opens(push("9", "506")).component!!.className)
        // A message carrying qiscus_sdk posts no notification at all.
        assertNull(push("1", "507", "qiscus_sdk" to "1"))

        val settings = launch(Intent(app, SettingActivity::class.java))
        settings.findViewById<Switch>(R.id.swNotifOrder).isChecked = false
        settle()
        // With the order switch off, an order push (click 2) is silenced while a notice push
        // (click 1) is still posted.
        assertNull(push("2", "508"))
        assertEquals(NotificationActivity::class.java.name, opens(push("1", "509")).component!!.className)
        settings.findViewById<Switch>(R.id.swNotif).isChecked = false
        settle()
        // With the main switch off, no kind is posted, here click actions 1, 4 and 0.
        assertNull(push("1", "510"))
        assertNull(push("4", "511"))
        assertNull(push("0", "512"))
    }
}
