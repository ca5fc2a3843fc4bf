package com.pelnorel.worker

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.services.AppFirebaseMessagingService
import com.pelnorel.ui.product.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The device is on a validated network, which WorkManager's CONNECTED constraint asks for from Android 8. */
fun online() {
    val cm = AppHost.app.getSystemService(ConnectivityManager::class.java)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
}

@RunWith(RobolectricTestRunner::class)
class WorkersTest : AppHost() {
    private val dewi get() = server.shop.members.single { it.id == "2" }

    @Before
    fun network() = online()

    @Test
    fun aNewFcmTokenIsSentForTheSignedInMember() {
        preference.storeToken("token-dewi")
        Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get().onNewToken("fcm-baru")
        assertTrue(runUntil { dewi.fcm == "fcm-baru" })
        assertEquals("fcm-baru", app.getSharedPreferences("_", 0).getString("fb", null))
    }

    @Test
    fun theWishlistButtonTogglesTheProductThroughItsWorker() {
        preference.storeToken("token-dewi")
        val detail = launch(Intent(app, ProductDetailActivity::class.java).putExtra("slug", "gamis-aisyah"))
        val button = detail.findViewById<View>(R.id.bt_wishlist)
        assertTrue(runUntil { button.hasOnClickListeners() })
        button.performClick()
        assertTrue(runUntil { "11" in dewi.wish })
    }
}
