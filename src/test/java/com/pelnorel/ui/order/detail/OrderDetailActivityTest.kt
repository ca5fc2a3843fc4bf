/*
 * Tests the order detail screen against orders whose status, tracking number and packing photos
 * the test server sets through server.shop. confirmPayment is top-level so other tests can reuse
 * it. It goes through bank choice, the date picker, a gallery proof and the confirmation dialog,
 * and supplies the picked image with receiveResult. The class keeps the shown activity in detail;
 * open and the rotation test set it, and text and tap read from it. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so each one is read right after the step that opens it.
 */
package com.pelnorel.ui.order.detail

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.host.AppHost.Companion.app
import com.pelnorel.host.AppHost.Companion.nextStarted
import com.pelnorel.host.AppHost.Companion.runUntil
import com.pelnorel.host.AppHost.Companion.settle
import com.pelnorel.host.AppHost.Companion.upload
import com.pelnorel.ui.checkout.signInDewi
import com.pelnorel.ui.order.placeOrder
import com.pelnorel.ui.payment.PaymentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Confirms the transfer on [payment]: the first bank, the date picker's date and a proof from the gallery, sent, and
 * the upload run until the screen finishes.
 */
fun confirmPayment(payment: Activity) {
    val banks = payment.findViewById<RecyclerView>(R.id.rvBank)
    assertTrue(runUntil { (banks.adapter?.itemCount ?: 0) > 0 })
    // The list is measured and laid out by hand so that findViewHolderForAdapterPosition has a row
    // to return.
    banks.measure(0, 0)
    banks.layout(0, 0, 1080, 1920)
    banks.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    payment.findViewById<View>(R.id.tv_date).performClick()
    settle()
    (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Granting these permissions up front lets the photo picker open without a permission prompt.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    payment.findViewById<View>(R.id.iv_select_photo).performClick()
    settle()
    (ShadowDialog.getLatestDialog() as MaterialDialog).view.findViewById<View>(R.id.ll_gallery).performClick()
    settle()
    val proof = File(app.cacheDir, "bukti.png")
    // An 8×8 PNG is written to the cache so the screen gets a real image file as the proof.
    proof.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The file's Uri comes back as the result of the intent the gallery choice started.
    shadowOf(payment).receiveResult(nextStarted()!!, Activity.RESULT_OK, Intent().setData(Uri.fromFile(proof)))
    payment.findViewById<View>(R.id.bt_payment).performClick()
    settle()
    (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    settle()
    upload()
    assertTrue(runUntil { payment.isFinishing })
}

@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest : AppHost() {
    /**
     * The activity under test. Helpers read it, and the rotation test replaces it with the
     * recreated instance.
     */
    private lateinit var detail: Activity

    private fun open(id: String) {
        detail = launch(Intent(app, OrderDetailActivity::class.java).putExtra("idOrder", id))
        // The order id appearing in tv_order_id marks the detail as loaded.
        assertTrue(runUntil { text(R.id.tv_order_id) == id })
    }

    private fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
    private fun tap(id: Int) {
        detail.findViewById<View>(id).performClick()
        settle()
    }
    /**
     * The cast fails if the latest dialog is of another type.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as MaterialDialog
    /**
     * The sheet's list gets its adapter only after its data arrives, so this waits for it.
     */
    private fun sheetRows() = sheet().findViewById<RecyclerView>(R.id.recycler).also { r -> assertTrue(runUntil { r.adapter != null }) }

    @Test
    fun aShippedOrderShowsItsTrackingAndPackingPhotosToViewAndDownload() {
        signInDewi()
        val id = placeOrder("101")
        // Status 3 and then status 4 with a tracking number give a shipped order; two packing
        // photos are added after.
        server.shop.orderStatus(id, 3)
        server.shop.orderStatus(id, 4, "JNE0012345")
        server.shop.packingPhoto(id)
        server.shop.packingPhoto(id)
        open(id)
        assertEquals(listOf("Dikirim", "JNE0012345", "1 pcs", "Rp150.000", "Transfer Bank", "Siti Aminah", "Lihat Foto Packing"),
            listOf(R.id.tv_status, R.id.tv_awb, R.id.tv_qty_total, R.id.tv_total_harga, R.id.tv_payment_method, R.id.tv_receiver_name, R.id.tv_packing).map(::text))
        // A shipped order shows no payment footer.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ll_footer).visibility)

        tap(R.id.status_progress)
        // The history sheet lists three rows for this order after the two status changes above.
        assertEquals(3, sheetRows().adapter!!.itemCount)
        sheet().dismiss()

        tap(R.id.packing_progress)
        val photos = sheetRows()
        assertEquals(2, photos.adapter!!.itemCount)
        photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image).performClick()
        settle()
        // Tapping a photo shows a fragment tagged "dialog" over the sheet.
        assertNotNull((detail as FragmentActivity).supportFragmentManager.findFragmentByTag("dialog"))
        detail.onBackPressed()
        settle()
        // Back closes only the photo fragment; the sheet stays open.
        assertTrue(sheet().isShowing)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        photos.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.bt_download).performClick()
        settle()
        // Picasso's dispatcher batches its answers on a delay, so a collection comes first and the clock moves on while
        // waiting; the photo goes to the gallery under its date (writing its bytes needs java.io opened on JDK 17)
        System.gc()
        val saved = shadowOf(app.contentResolver).insertStatements
        // Each pass idles the main looper for 200 ms, moving the clock past Picasso's batching
        // delay.
        assertTrue(runUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); saved.isNotEmpty() })
        // The saved image is named after the second photo's "tanggal" value plus ".png".
        assertEquals(server.shop.orders.first { it.id == id }.fotos[1]["tanggal"] + ".png", saved[0].contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
    }

    @Test
    fun aTurnAfterTheTrackingSheetWasOpenedKeepsTheOrderShown() {
        signInDewi()
        val id = placeOrder("101")
        val screen = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent(app, OrderDetailActivity::class.java).putExtra("idOrder", id)).setup()
        detail = screen.get()
        assertTrue(runUntil { text(R.id.tv_order_id) == id })
        tap(R.id.status_progress)
        sheetRows()
        sheet().dismiss()
        // detail is pointed at the recreated instance so text() reads the new screen.
        detail = screen.recreate().get()
        assertTrue(runUntil { text(R.id.tv_order_id) == id })
        // A fresh order keeps its awaiting-payment status after the turn.
        assertEquals("Menunggu Pembayaran", text(R.id.tv_status))
    }

    @Test
    fun anOrderAwaitingPaymentIsConfirmedWithTheTransferProof() {
        signInDewi()
        val id = placeOrder("111")
        open(id)
        // While payment is awaited, the tracking number shows "-" and the shop's bank account is
        // shown.
        assertEquals(listOf("Menunggu Pembayaran", "-", "PT Pelnorel Niaga", "1234567890"), listOf(R.id.tv_status, R.id.tv_awb, R.id.tv_account, R.id.tv_account_number).map(::text))
        tap(R.id.bt_payment_confirmation)
        val request = nextStarted()!!
        assertEquals(PaymentActivity::class.java.name, request.component!!.className)
        val pay = launch(request)
        assertEquals(id, pay.findViewById<TextView>(R.id.tv_order_id).text)

        confirmPayment(pay)
        val order = server.shop.orders.first { it.id == id }
        // id_rekening "1" is the first bank in the list, the one confirmPayment picks.
        assertEquals(listOf(id, "1"), listOf(order.konfirmasi["id_order"], order.konfirmasi["id_rekening"]))

        // The detail screen gets the payment result with no data, then reloads to the new status
        // and hides its footer.
        shadowOf(detail).receiveResult(request, shadowOf(pay).resultCode, null)
        assertTrue(runUntil { text(R.id.tv_status) == "Pembayaran Diterima" })
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ll_footer).visibility)
    }
}
