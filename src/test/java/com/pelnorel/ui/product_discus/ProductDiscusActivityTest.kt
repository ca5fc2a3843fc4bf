/*
 * Drives the order discussion screen end to end against the test server: each test signs in,
 * places an order and opens ProductDiscusActivity for that order, then waits with runUntil for the
 * server or the listed messages to catch up. The listed messages come from the screen's adapter,
 * newest first, and each carries an onSend flag that stays true until the server has stored it.
 * The first test sends text and a gallery photo and checks the camera's output Uri. The second
 * removes the order on the server before sending. The third opens the screen from the order list
 * and delivers a reply over the socket.
 */
package com.pelnorel.ui.product_discus

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.adapter.OrderProductAdapter
import com.pelnorel.adapter.ProductDiscusAdapter
import com.pelnorel.host.AppHost
import com.pelnorel.socket.SocketApp
import com.pelnorel.ui.checkout.signInDewi
import com.pelnorel.ui.label.picker
import com.pelnorel.ui.order.orderTab
import com.pelnorel.ui.order.placeOrder
import com.pelnorel.ui.order.product.OrderProductFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProductDiscusActivityTest : AppHost() {

    /**
     * Re-read on every call, so runUntil sees items added after the screen first loads, with index
     * 0 the latest message.
     */
    private fun messages(discus: Activity) = (discus.findViewById<RecyclerView>(R.id.recyclerView).adapter as ProductDiscusAdapter).data

    /** Opens the photo [source] (gallery or camera); the request the screen made. */
    private fun pick(discus: Activity, source: Int) = picker(discus, discus.findViewById(R.id.iv_send), source)

    @Test
    fun textAndImageMessagesAreSentAndListed() {
        signInDewi()
        val id = placeOrder()
        server.shop.reply(id, "Halo kak, pesanan kami proses")
        val discus = launch(Intent(app, ProductDiscusActivity::class.java).putExtra("id_order", id))
        // The reply stored before launch must be loaded when the screen opens, giving exactly one
        // message.
        assertTrue(runUntil { messages(discus).size == 1 })
        assertEquals("Siti Aminah", discus.findViewById<TextView>(R.id.tv_receiver).text)

        discus.findViewById<EditText>(R.id.et_message).setText("Kapan dikirim?")
        discus.findViewById<View>(R.id.send).performClick()
        settle()
        val order = server.shop.orders.first { it.id == id }
        // The server keeps its newest entry at index 0 too; two entries means the reply plus the
        // sent text, and the cleared onSend flag means the screen has the server's answer.
        assertTrue(runUntil { order.diskusi.size == 2 && !messages(discus)[0].onSend })
        assertEquals(listOf("Kapan dikirim?", "2"), listOf(order.diskusi[0].diskusi, order.diskusi[0].status))
        assertEquals(listOf("Kapan dikirim?", "Halo kak, pesanan kami proses"), messages(discus).map { it.diskusi })
        // The input field is emptied once a send goes through.
        assertEquals("", discus.findViewById<EditText>(R.id.et_message).text.toString())

        val gallery = pick(discus, R.id.ll_gallery)
        val photo = File(app.cacheDir, "foto.png")
        // A real 8x8 PNG is written so the screen has an image file to read and upload; its byte
        // length is compared with the uploaded bytes further down.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the file to the screen as the gallery's answer to the request that pick
        // returned.
        shadowOf(discus).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        settle()
        discus.findViewById<EditText>(R.id.et_caption).setText("Ini fotonya")
        discus.findViewById<View>(R.id.bt_send).performClick()
        settle()
        // The photo message is listed at once and stays pending, because the upload runs only when
        // upload() is called.
        assertTrue(messages(discus)[0].onSend)
        upload()
        assertTrue(runUntil { order.diskusi.size == 3 && !messages(discus)[0].onSend })
        assertEquals("Ini fotonya", order.diskusi[0].diskusi)
        // The stored image path ends with the name under which the server kept the uploaded bytes,
        // so equal sizes show that the whole file arrived.
        assertEquals(photo.length().toInt(), server.shop.files[order.diskusi[0].img.substringAfterLast('/')]!!.size)

        // The camera is handed a content Uri it may write, of a new file in the app's own storage each time
        val out = pick(discus, R.id.ll_camera).getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(listOf("content", "com.pelnorel.fileprovider"), listOf(out.scheme, out.authority))
        app.contentResolver.openOutputStream(out)!!.use { it.write(ByteArray(48)) }
        // Bytes written through the content Uri land in the cache directory under the Uri's path,
        // so the provider maps that path onto cacheDir.
        assertEquals(48L, File(app.cacheDir, out.path!!).length())
        assertTrue(pick(discus, R.id.ll_camera).getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) != out)
    }

    @Test
    fun aMessageTheStoreRefusesStaysUnsentAndSaysWhy() {
        signInDewi()
        val id = placeOrder()
        val discus = launch(Intent(app, ProductDiscusActivity::class.java).putExtra("id_order", id))
        assertTrue(runUntil { discus.findViewById<View>(R.id.cv_product).visibility == View.VISIBLE })
        // The order is removed under server.shop's monitor after the product card has loaded, so
        // the screen still offers sending for an order the server no longer has.
        synchronized(server.shop) { server.shop.orders.removeIf { it.id == id } }
        discus.findViewById<EditText>(R.id.et_message).setText("Kapan dikirim?")
        discus.findViewById<View>(R.id.send).performClick()
        // The server's refusal reaches the user as a toast carrying its message.
        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == "Order tidak ditemukan" })
        assertEquals(listOf("Kapan dikirim?"), messages(discus).map { it.diskusi })
        // A refused message stays in the list and stays pending instead of being dropped.
        assertTrue(messages(discus)[0].onSend)
    }

    @Test
    fun aReplyOnTheSocketShowsInTheOpenDiscussionAndMarksTheOrder() {
        signInDewi()
        val id = placeOrder()
        val tab = orderTab<OrderProductFragment>()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val rows = (list.adapter as OrderProductAdapter).data
        // Tapping the badge on the list's first row makes the tab ask for the discussion screen;
        // that request is launched by hand here and answered back to the tab at the end.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.badge_view).performClick()
        settle()
        val request = nextStarted()!!
        val discus = launch(request)
        assertTrue(runUntil { discus.findViewById<View>(R.id.cv_product).visibility == View.VISIBLE })

        // The socket as the main screen opens it for a member; the stand-in answers its join once it is in the room
        val socket = SocketApp(app)
        var joined = false
        // The listener is registered before the wait, so a join that arrives during runUntil is
        // seen.
        socket.mSocket.on("join") { joined = true }
        assertTrue(runUntil { joined })
        server.shop.reply(id, "Paket sudah dikemas")
        assertTrue(runUntil { messages(discus).any { it.diskusi == "Paket sudah dikemas" } })
        // The reply marks the order's row in the tab with discusRead 1.
        assertEquals(1, rows.first { it.idOrder == id }.discusRead)
        socket.close()

        discus.onBackPressed()
        // Robolectric does not deliver results by itself: the discussion's result code and intent
        // are handed to the tab's activity for the request that started it, and this sets the mark
        // back to 0.
        shadowOf(tab.requireActivity()).receiveResult(request, shadowOf(discus).resultCode, shadowOf(discus).resultIntent)
        assertEquals(0, rows.first { it.idOrder == id }.discusRead)
    }
}
