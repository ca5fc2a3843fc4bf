package com.pelnorel.ui.checkout

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.network.NetworkConfig
import com.pelnorel.room.table.CartEntity
import com.pelnorel.standin.Order
import com.pelnorel.ui.cart.cartRows
import com.pelnorel.ui.cart.putInCart
import com.pelnorel.ui.error.ErrorActivity
import com.pelnorel.ui.label.picker
import com.pelnorel.ui.order.detail.OrderDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Signs Dewi in as the sign-in job leaves her: token, member id and the stored profile. */
fun signInDewi() {
    // The profile is fetched synchronously, so the user data is stored before any screen starts,
    // and a missing body or data throws.
    AppHost.preference.storeToken("token-dewi")
    AppHost.preference.storeIdMember("2")
    AppHost.preference.storeUserData(NetworkConfig.memberApi("token-dewi").profile().execute().body()!!.data!!)
}

/** Every view under [root] with [id], in tree order. */
fun views(root: View, id: Int): List<View> =
    (if (root.id == id) listOf(root) else emptyList()) +
        ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), id) } } ?: emptyList())

@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest : AppHost() {
    private lateinit var checkout: Activity

    /** Opens the checkout of [variant] as the product page does; [turned], it is turned once (its view model kept). */
    private fun start(variant: String, qty: Int, weight: Int, price: Int, turned: Boolean = false) {
        signInDewi()
        // The cart row splits the totals per unit: for example, 300000 over 2 gives a member price
        // of 150000, and 1000 grams over 2 gives 500 each.
        putInCart(CartEntity(null, variant, "0", "${price / qty}", "Produk", "SKU", "Warna", "M", "", qty, weight / qty))
        val screen = Robolectric.buildActivity(CheckoutActivity::class.java, Intent(app, CheckoutActivity::class.java).putExtra("variantId", variant)
            .putExtra("qty", "$qty").putExtra("weight", "$weight").putExtra("productPrice", price)).setup()
        // After recreate, get() returns the rebuilt instance, so every later lookup reaches the
        // new screen.
        checkout = (if (turned) screen.recreate() else screen).get()
    }

    private fun view(id: Int): View = checkout.findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun type(id: Int, s: String) = (view(id) as EditText).setText(s)
    private fun tap(id: Int) {
        view(id).performClick()
        settle()
    }
    private fun switch(id: Int) {
        (view(id) as CompoundButton).isChecked = true
        settle()
    }

    /** Taps [button], runs the screen it starts until [ready], lets [choose] pick and hands the result back. */
    private fun pick(button: Int, ready: (Activity) -> Boolean, choose: (Activity) -> Unit) {
        tap(button)
        val request = nextStarted()!!
        val screen = launch(request)
        assertTrue(runUntil { ready(screen) })
        choose(screen)
        assertTrue(runUntil { screen.isFinishing })
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are fed to the checkout with the request it answered.
        shadowOf(checkout).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        settle()
    }

    private fun rows(s: Activity) = s.findViewById<RecyclerView>(R.id.recyclerView)
    private fun list(s: Activity) = s.findViewById<ListView>(R.id.listView)
    // A picker counts as ready once either its RecyclerView or its ListView holds at least one
    // item.
    private fun ready(s: Activity) = (rows(s)?.adapter?.itemCount ?: list(s)?.adapter?.count ?: 0) > 0
    /** A ripple row hands its click listener to its child. */
    private fun row(s: Activity, i: Int) = rows(s).findViewHolderForAdapterPosition(i)!!.itemView.findViewById<ViewGroup>(R.id.mrl).getChildAt(0).performClick()

    private fun label() = pick(R.id.iv_select_store, ::ready) { row(it, 0) }
    private fun courier(i: Int) = pick(R.id.iv_select_courier, ::ready) { row(it, i) }
    private fun bank(i: Int) = pick(R.id.iv_select_bank, ::ready) { list(it).performItemClick(null, i, 0) }
    // Three nested lists follow one another. Each round picks the first item and waits until the
    // adapter is replaced and filled, or until the screen finishes after the last level.
    private fun district() = pick(R.id.iv_select_address, ::ready) { s ->
        repeat(3) {
            val level = list(s).adapter
            list(s).performItemClick(null, 0, 0)
            runUntil { s.isFinishing || list(s).adapter !== level && ready(s) }
        }
    }

    private fun method(i: Int) {
        tap(R.id.iv_select_method)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView().findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        settle()
    }

    private fun receiver(name: String = "Siti Aminah") {
        type(R.id.et_fullname, name)
        type(R.id.et_phone, "081299990000")
        type(R.id.et_address, "Jl. Merdeka No. 5")
        type(R.id.et_zipcode, "40115")
    }

    private fun snackbars() = views(checkout.window.decorView, R.id.message).filterIsInstance<TextView>()

    /**
     * Taps [id] once the last snackbar has timed out and gone, the clock moving; the text of the snackbar it shows,
     * which may wait for the clock too.
     */
    private fun submit(id: Int = R.id.rv_checkout): String {
        // Moving the main looper's clock lets a shown snackbar time out, so an earlier message is
        // not read as the new one.
        val clock = { millis: Long -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)) }
        assertTrue(runUntil { clock(100); snackbars().isEmpty() })
        tap(id)
        // The clock moves in 10 ms steps only while no snackbar has appeared, so a snackbar shown
        // after a delay is still caught.
        assertTrue(runUntil { snackbars().isNotEmpty().also { if (!it) clock(10) } })
        return snackbars().last().text.toString()
    }

    /** Opens the AWB photo's [source] (gallery or camera) and hands [result] back to the checkout. */
    private fun photo(source: Int, code: Int, result: Intent?) {
        // receiveResult answers the request that picker returns with the given code and result.
        shadowOf(checkout).receiveResult(picker(checkout, view(R.id.iv_select_awb_photo), source), code, result)
        settle()
    }

    private fun accept() {
        tap(R.id.rv_checkout)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settle()
    }

    /** Submits and accepts the confirmation; the order the stand-in then stored. */
    private fun confirm(): Order {
        val before = server.shop.orders.size
        accept()
        assertTrue(runUntil { server.shop.orders.size > before })
        // orders[0] is read only once the count has grown past its value before the accept.
        return server.shop.orders[0]
    }

    @Test
    fun anOrderWithGiftAndDonationIsPlacedAndShowsWhatToTransfer() {
        start("101", 2, 1000, 300000)
        label()
        receiver()
        district()
        courier(0)
        switch(R.id.sw_gift)
        type(R.id.et_gift, "Selamat ulang tahun")
        switch(R.id.sw_donation)
        method(0)
        bank(0)
        assertEquals(listOf("Dewi Hijab Store", "Coblong, Kota Bandung, Jawa Barat", "Transfer Bank", "BCA"),
            listOf(R.id.tv_store, R.id.tv_address, R.id.tv_method, R.id.tv_bank).map(::text))
        // The transfer is the 300000 product total plus 9000 shipping plus 10000 admin, with no
        // assurance.
        assertEquals(listOf("Rp300.000", "Rp9.000", "Rp0", "Rp10.000", "Rp319.000"),
            listOf(R.id.order_product_total, R.id.order_shipping_charge, R.id.order_assurance, R.id.order_admin_fee, R.id.order_transfer).map(::text))

        val order = confirm()
        assertTrue(runUntil { cartRows().isEmpty() })
        assertEquals(mapOf("id_toko" to "61", "konsumen" to "Siti Aminah", "id_kecamatan" to "301", "id_kurir" to "1", "kado" to "1",
            "ucapan" to "Selamat ulang tahun", "asuransi" to "0", "donasi" to "1", "bpay" to "0", "id_rekening" to "1", "id_variant" to "101", "qty" to "2"),
            order.form.filterKeys { it in listOf("id_toko", "konsumen", "id_kecamatan", "id_kurir", "kado", "ucapan", "asuransi", "donasi", "bpay", "id_rekening", "id_variant", "qty") })
        // The stored transfer adds the order's unique code on top of 319000.
        assertEquals(319000 + order.kodeUnik, order.transfer)

        assertTrue(runUntil { checkout.findViewById<View>(R.id.fab) != null })
        // The number is formatted with grouping commas, which are then swapped for dots, so a
        // transfer of 319000 would read Rp319.000.
        val transfer = "Rp" + "%,d".format(order.transfer).replace(',', '.')
        assertEquals(listOf("#${order.id}", transfer, "PT Pelnorel Niaga", "1234567890"),
            listOf(R.id.tv_order_id, R.id.tv_total, R.id.tv_account_name, R.id.tv_account_number).map(::text))
        // Nothing was paid from the balance, so the balance row stays hidden.
        assertEquals(View.GONE, view(R.id.ll_saldo).visibility)
        tap(R.id.cp_total)
        // Tapping the copy control puts the exact transfer text on the clipboard.
        assertEquals(transfer, (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
        tap(R.id.fab)
        val detail = nextStarted()!!
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(order.id, detail.getStringExtra("idOrder"))
    }

    @Test
    fun theFormIsCheckedInOrderAndTheBalancePaysWhatItCan() {
        start("141", 3, 900, 600000)
        // Each submit clears one check in turn: the receiver's name, its length, the zip code,
        // then the sender label, address, courier and payment method.
        assertEquals("Nama Penerima tidak boleh kosong", submit())
        receiver("Si")
        assertEquals("Nama Penerima minimal 3 karakter", submit())
        receiver()
        type(R.id.et_zipcode, "4011")
        assertEquals("Kode Pos minimal 5 karakter", submit())
        receiver()
        assertEquals(app.getString(R.string.sender_must_selected), submit())
        label()
        assertEquals(app.getString(R.string.address_must_selected), submit())
        // Opening the courier choice before a district is picked gives the same address message.
        assertEquals(app.getString(R.string.address_must_selected), submit(R.id.iv_select_courier))
        district()
        assertEquals(app.getString(R.string.shipment_must_selected), submit())
        courier(0)
        assertEquals(app.getString(R.string.payment_method_must_selected), submit())

        switch(R.id.sw_assurance)
        method(1)
        // With this method, Rp500.000 comes from the balance and Rp110.200 is left to transfer.
        assertEquals(listOf("Rp1.200", "Rp500.000", "Rp110.200"), listOf(R.id.order_assurance, R.id.order_deposit, R.id.order_transfer).map(::text))
        assertEquals(View.VISIBLE, view(R.id.tv_less_saldo).visibility)
        assertEquals(app.getString(R.string.bank_must_selected), submit())
        bank(1)
        val order = confirm()
        assertEquals(listOf("1", "0"), listOf(order.form["asuransi"], order.form["donasi"]))
        // The balance is used up: 500000 is deposited, 110200 plus the unique code is to be
        // transferred, and the saldo left is 0.
        assertEquals(listOf(500000, 110200 + order.kodeUnik, 0), listOf(order.deposit, order.transfer, order.m.saldo))
        assertTrue(runUntil { checkout.findViewById<View>(R.id.fab) != null })
        assertEquals(View.VISIBLE, view(R.id.ll_saldo).visibility)
        assertEquals("Rp500.000", text(R.id.tv_deposit))
    }

    @Test
    fun aBookingCodeNeedsItsAwbPhotoAndGoesUpWithIt() {
        start("121", 1, 200, 45000)
        receiver()
        label()
        district()
        switch(R.id.sw_book)
        // Switching booking on shows the AWB photo section before any courier is chosen.
        assertEquals(View.VISIBLE, view(R.id.ll_book_photo).visibility)
        courier(0)
        assertTrue(text(R.id.tv_courier).startsWith("JNE REG (kode booking)"))
        method(0)
        bank(2)
        // The booking code is checked before the photo.
        assertEquals(app.getString(R.string.booking_code_must_selected), submit())
        type(R.id.et_booked_code, "JNEBOOK123")
        assertEquals(app.getString(R.string.awb_photo_must_selected), submit())

        // A cancelled camera leaves no photo, so submitting still asks for one.
        photo(R.id.ll_camera, Activity.RESULT_CANCELED, null)
        assertEquals(View.GONE, view(R.id.iv_show_awb_photo).visibility)
        assertEquals(app.getString(R.string.awb_photo_must_selected), submit())
        // A gallery that hands out a document's content Uri, which has no file path column (as the FileProvider's)
        val photo = File(app.cacheDir, "picker/resi.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64) { it.toByte() }) }
        photo(R.id.ll_gallery, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(app, "com.pelnorel.fileprovider", photo)))
        assertEquals(app.getString(R.string.show_picture), text(R.id.tv_awb_dest))

        val before = server.shop.orders.size
        accept()
        upload()
        assertTrue(runUntil { server.shop.orders.size > before })
        val order = server.shop.orders[0]
        assertEquals(listOf("1", "JNEBOOK123", "4", "121"), listOf("is_booking", "kode_booking", "id_kurir", "id_variant").map { order.form[it] })
        // The server keeps the upload under the last path segment of fotoResi, and its size
        // matches the bytes written.
        assertEquals(64, server.shop.files[order.fotoResi.substringAfterLast('/')]!!.size)
        // Each round moves the clock a second so the post-order view can appear after the upload.
        assertTrue(runUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); checkout.findViewById<View>(R.id.fab) != null })
        assertEquals("#${order.id}", text(R.id.tv_order_id))
        assertEquals("BRI", order.bank!!.bank)
        assertTrue(runUntil { cartRows().isEmpty() })
    }

    @Test
    fun anOrderTheStoreRefusesEndsOnTheErrorScreenAndKeepsTheCart() {
        // The screen is turned once before the flow, so the refusal is handled by the recreated
        // activity.
        start("131", 1, 120, 30000, turned = true)
        receiver()
        label()
        district()
        courier(0)
        method(0)
        bank(0)
        accept()
        val error = nextStarted()!!
        assertEquals(ErrorActivity::class.java.name, error.component!!.className)
        // The refusal message reaches the error screen unchanged, the checkout finishes, and the
        // cart row stays.
        assertEquals("Stok Kaos Anak Ceria Kuning S tidak cukup", error.getStringExtra("message"))
        assertTrue(checkout.isFinishing)
        assertEquals("131", cartRows().single().idVariant)
    }
}
