package com.pelnorel.worker

import android.content.Intent
import android.view.View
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

@RunWith(RobolectricTestRunner::class)
class WorkersTest : AppHost() {
    private val dewi get() = server.shop.members.single { it.id == "2" }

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
