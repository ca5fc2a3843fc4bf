/*
 * Registers an EventBus subscriber, launches MainActivity with a stored token and member id, and
 * has the server AppHost starts emit to that member's room until the socket the activity joined
 * delivers the message as a SocketModel event.
 */
package com.pelnorel.socket

import android.content.Intent
import com.pelnorel.host.AppHost
import com.pelnorel.ui.main.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Collects every SocketModel posted on the bus it is registered with; the test unregisters it
 * afterwards so the default bus stops delivering to it.
 */
class Inbox {
    val got = ArrayList<SocketModel>()

    @Subscribe
    fun on(message: SocketModel) {
        got += message
    }
}

@RunWith(RobolectricTestRunner::class)
class SocketAppTest : AppHost() {

    @Test
    fun mainConnectsTheMemberToItsRoomAndPassesItsMessagesOn() {
        preference.storeToken("token-dewi")
        preference.storeIdMember("2")
        val inbox = Inbox().also { EventBus.getDefault().register(it) }
        launch(Intent(app, MainActivity::class.java))
        var tick = 0
        // the CS writes to the member's room until the joined socket hands it on
        assertTrue(runUntil(30) {
            // Emitting on every 50th check, at least a second apart given runUntil's 20 ms sleep,
            // repeats the message in case the socket had not joined the room when an earlier emit
            // went out.
            if (tick++ % 50 == 0) server.shop.emit("2", mapOf("id_order" to "77", "created_at" to "2024-06-01 10:00:00", "nama" to "CS Pelnorel", "diskusi" to "Paket sudah dikirim", "img" to "", "status" to "1"))
            inbox.got.isNotEmpty()
        })
        EventBus.getDefault().unregister(inbox)
        assertEquals("77", inbox.got[0].idOrder)
        // The emitted map's diskusi field arrives under data, while id_order becomes idOrder.
        assertEquals("Paket sudah dikirim", inbox.got[0].data.diskusi)
    }
}
