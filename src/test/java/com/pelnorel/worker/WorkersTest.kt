/*
 * Covers the app's background work against the test server. A new FCM token must reach member 2's
 * record and the preferences file. The wishlist button must update the member's wishlist through
 * its worker. When two tokens arrive before the network is usable, the newest must end up stored.
 * A last test checks that three workers stay queued for another try when offline. The dewi getter
 * looks member 2 up again on each read, so waits can watch the server change.
 */
package com.pelnorel.worker

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.services.AppFirebaseMessagingService
import com.pelnorel.ui.product.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class WorkersTest : AppHost() {
    private val dewi get() = server.shop.members.single { it.id == "2" }

    @Test
    fun aNewFcmTokenIsSentForTheSignedInMember() {
        preference.storeToken("token-dewi")
        Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get().onNewToken("fcm-baru")
        assertTrue(runUntil { dewi.fcm == "fcm-baru" })
        // The token is also kept locally, in preferences file "_" under key "fb".
        assertEquals("fcm-baru", app.getSharedPreferences("_", Context.MODE_PRIVATE).getString("fb", null))
    }

    @Test
    fun theWishlistButtonTogglesTheProductThroughItsWorker() {
        preference.storeToken("token-dewi")
        val detail = launch(Intent(app, ProductDetailActivity::class.java).putExtra("slug", "gamis-aisyah"))
        val button = detail.findViewById<View>(R.id.bt_wishlist)
        // Waits for the click listener to be attached after the detail screen loads, before
        // tapping the button.
        assertTrue(runUntil { button.hasOnClickListeners() })
        button.performClick()
        assertTrue(runUntil { "11" in dewi.wish })
    }

    @Test
    fun aTokenRefreshedWhileTheEarlierWaitsForTheNetworkSendsTheNewest() {
        preference.storeToken("token-dewi")
        val net = app.getSystemService(ConnectivityManager::class.java)
        // Empty capabilities, with VALIDATED added only further down, model a network that becomes
        // usable later. Both tokens are handed in while it is unusable.
        shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val service = Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()
        service.onNewToken("fcm-lama")
        service.onNewToken("fcm-kini")
        settle()
        shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // Either token may be sent first. Only the value left after settling must be the newest
        // one.
        assertTrue(runUntil { dewi.fcm.startsWith("fcm-l") || dewi.fcm.startsWith("fcm-k") })
        settle()
        assertEquals("fcm-kini", dewi.fcm)
    }

    /** A request that cannot reach the server leaves each worker's work queued for another attempt. */
    @Test
    fun eachWorkerWhoseRequestFailsIsRetried() {
        preference.storeToken("token-dewi")
        // One input Data carries the keys for all three workers.
        val data = Data.Builder().putString("token", "token-dewi").putString("idNotif", "1").putString("idProduct", "11").build()
        val works = listOf(ReadNotificationWorker::class.java, UpdateFCMTokenWorker::class.java, WishlistWorker::class.java)
            .map { OneTimeWorkRequest.Builder(it).setInputData(data).build() }
        val manager = WorkManager.getInstance(app)
        // Queries again on each call; get blocks until WorkManager answers.
        val infos = { works.map { manager.getWorkInfoById(it.id).get() } }
        offline {
            manager.enqueue(works)
            // Waits until each work item has either finished or gone back to ENQUEUED after at
            // least one attempt. The assertion below then requires all three to be ENQUEUED, so
            // any finished item fails the test.
            runUntil { infos().all { it.state.isFinished || it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0 } }
        }
        assertEquals(List(3) { WorkInfo.State.ENQUEUED }, infos().map { it.state })
    }
}
