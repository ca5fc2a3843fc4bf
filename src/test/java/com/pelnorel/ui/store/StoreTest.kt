/*
 * Drives the store flow: StoreFragment's list opens ConfigStoreActivity, the finished form must
 * change store 71 on the test server, and tapping the updated row opens its product grid. Another
 * test walks the form's checks in the order they fire, by tapping finish after each change and
 * reading the toast it raises. Two more tests cover StoreViewModel adding the same product twice,
 * and a refresh that fails after the list's host is recreated. The helpers type, choose and
 * finishSetup fill fields, pick list-sheet entries and read the validation message. The store
 * getter reads the server's copy of store 71 afresh on each use.
 */
package com.pelnorel.ui.store

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.list.getRecyclerView
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.storeconfig.ConfigStoreActivity
import com.pelnorel.ui.label.latestDialog
import com.pelnorel.ui.label.noPath
import com.pelnorel.ui.label.pickPhoto
import com.pelnorel.ui.label.picker
import net.gotev.uploadservice.UploadTaskParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StoreTest : AppHost() {
    /**
     * A getter, so every read looks store 71 up again and sees changes made during the test.
     * single throws if there is no store with id 71, or more than one.
     */
    private val store get() = server.shop.stores.single { it.id == "71" }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Picks entry [item] of the list sheet that [button] opens. */
    private fun Activity.choose(button: Int, item: Int) {
        findViewById<View>(button).performClick()
        settle()
        // item is a zero-based child index among the sheet's attached rows.
        latestDialog.getRecyclerView().getChildAt(item).performClick()
        settle()
    }

    private fun Activity.finishSetup(): String? {
        findViewById<View>(R.id.rv_finish).performClick()
        settle()
        // Gives the text of the most recent toast, which stays the same if this tap raises none,
        // and is null if no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aStoreIsSetUpFromTheListAndThenShowsItsProducts() {
        preference.storeToken("token-dewi")
        val list = show(StoreFragment())
        val rows = list.requireView().findViewById<RecyclerView>(R.id.rv)
        // Store 71 is the only row at first, marked as not yet set up.
        assertTrue(runUntil { rows.childCount == 1 })
        assertEquals("Belum Diatur", rows.getChildAt(0).findViewById<TextView>(R.id.status).text)
        rows.getChildAt(0).findViewById<View>(R.id.config).performClick()
        val setup = launch(nextStarted()!!)
        assertEquals("71", setup.intent.getStringExtra("storeId"))
        setup.type(R.id.et_store_name, "Toko Dewi Baru")
        setup.type(R.id.et_store_slug, "dewi-baru")
        setup.type(R.id.et_store_phone, "08123456")
        // Entry 1 of each sheet is expected to arrive at the server as "2" for type_toko and
        // type_harga, as the assertion below checks.
        setup.choose(R.id.iv_store_type, 1)
        setup.choose(R.id.iv_store_type_price, 1)
        assertEquals("Persentase", setup.findViewById<TextView>(R.id.tv_store_type_price).text)
        setup.type(R.id.et_store_percentage, "15")
        pickPhoto(setup, setup.findViewById(R.id.iv_select_photo), File(app.cacheDir, "toko.png"))
        setup.findViewById<View>(R.id.rv_finish).performClick()
        // Waits through the upload until the setup screen finishes, then requires RESULT_OK and
        // the new name and slug on the server.
        assertTrue(upload { setup.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(setup).resultCode)
        assertEquals("Toko Dewi Baru" to "dewi-baru", store.toko to store.slug)
        // Reads the four settings the form sends from the server's setelan map, in the order of
        // the expected list.
        assertEquals(listOf("2", "2", "15", "08123456"), listOf("type_toko", "type_harga", "persentase", "no_tlpn").map { store.setelan[it] })

        list.onPullRefresh()
        // getChildAt may give null while the list rebuilds, so the chain uses ?. and the test
        // waits until the row shows the new name.
        assertTrue(runUntil { rows.getChildAt(0)?.findViewById<TextView>(R.id.tv_store)?.text == "Toko Dewi Baru" })
        assertEquals(1, rows.childCount)
        // After setup, the same single row now reports that it awaits verification.
        assertEquals("Menunggu Verifikasi", rows.getChildAt(0).findViewById<TextView>(R.id.status).text)
        // Product 12 is added to the store on the server before the row is tapped, so the product
        // grid has something to show.
        store.produk += "12"
        rows.getChildAt(0).performClick()
        val products = launch(nextStarted()!!)
        assertEquals("Toko Dewi Baru", products.findViewById<TextView>(R.id.tv_title).text)
        val grid = products.findViewById<RecyclerView>(R.id.xRecyclerView)
        // Elvis binds tighter than >, so this is (itemCount ?: 0) > 0, and a missing adapter
        // counts as zero items.
        assertTrue(runUntil { grid.adapter?.itemCount ?: 0 > 0 })
        assertTrue(describe(grid).contains("Pashmina Ceruty"))
    }

    @Test
    fun setupChecksTheFieldsThenTypePriceAndLogoInTurnAndTakesTheLatestShot() {
        preference.storeToken("token-dewi")
        // The form is filled on the recreated instance, so the checks below run after a rotation.
        val setup = Robolectric.buildActivity(ConfigStoreActivity::class.java, Intent(app, ConfigStoreActivity::class.java).putExtra("storeId", "71"))
            .setup().recreate().get()
        setup.type(R.id.et_store_name, "Tok")
        // "Tok" has 3 characters, below the minimum of 4. The next name has 31 characters, above
        // the maximum of 20, and each message carries the field's name and the limit.
        assertEquals(app.getString(R.string.blib_form_min_length, app.getString(R.string.store_name), "4"), setup.finishSetup())
        setup.type(R.id.et_store_name, "Toko Dewi Hijab Syari Nusantara")
        assertEquals(app.getString(R.string.blib_form_max_length, app.getString(R.string.store_name), "20"), setup.finishSetup())
        setup.type(R.id.et_store_name, "Toko Dewi")
        setup.type(R.id.et_store_slug, "toko-dewi")
        setup.type(R.id.et_store_phone, "0812")
        assertEquals(app.getString(R.string.store_type_not_selected), setup.finishSetup())
        setup.choose(R.id.iv_store_type, 0)
        assertEquals(app.getString(R.string.store_type_price_not_selected), setup.finishSetup())
        // Price type entry 1 asks for a percentage.
        setup.choose(R.id.iv_store_type_price, 1)
        assertEquals(app.getString(R.string.store_percentage_not_fill), setup.finishSetup())
        // Entry 2 hides the percentage row and shows the flat-price row, and then asks for a flat
        // price instead.
        setup.choose(R.id.iv_store_type_price, 2)
        assertEquals(View.GONE, setup.findViewById<View>(R.id.ll_pecentage).visibility)
        assertEquals(View.VISIBLE, setup.findViewById<View>(R.id.ll_flat).visibility)
        assertEquals(app.getString(R.string.store_flat_price_not_fill), setup.finishSetup())
        setup.type(R.id.et_store_price, "20000")
        assertEquals(app.getString(R.string.store_logo_not_choose), setup.finishSetup())
        // A cancelled camera result leaves the logo unchosen, and no upload service may be
        // started.
        shadowOf(setup).receiveResult(picker(setup, setup.findViewById(R.id.iv_select_photo)), Activity.RESULT_CANCELED, null)
        assertEquals(app.getString(R.string.store_logo_not_choose), setup.finishSetup())
        assertNull(shadowOf(app).nextStartedService)
        val nowhere = File(app.cacheDir, "tanpa-jalur.png")
        // A photo is picked after noPath is applied to its file. Finishing then leaves the latest
        // dialog tied to this screen and no longer showing.
        noPath(nowhere)
        pickPhoto(setup, setup.findViewById(R.id.iv_select_photo), nowhere)
        setup.finishSetup()
        assertEquals(setup, latestDialog.windowContext)
        assertFalse(latestDialog.isShowing)
        // A gallery photo is chosen first, then a camera shot. The upload must carry the camera
        // shot's output path, so the latest pick replaces the earlier one.
        pickPhoto(setup, setup.findViewById(R.id.iv_select_photo), File(app.cacheDir, "lama.png"))
        val shot = picker(setup, setup.findViewById(R.id.iv_select_photo))
        shadowOf(setup).receiveResult(shot, Activity.RESULT_OK, null)
        setup.finishSetup()
        // The upload service's taskParameters must hold exactly one file.
        val sent = shadowOf(app).nextStartedService.getParcelableExtra<UploadTaskParameters>("taskParameters")!!.files.single()
        assertEquals(shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path, sent.path)
    }

    @Test
    fun aProductIsAddedToAStoreOnceAndThenRefused() {
        // A bare activity hosts the view model, which is built directly with the member's token
        // and needs no screen of its own.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val stores = StoreViewModel(host, "token-dewi")
        stores.add("71", "13")
        // The first add raises a success toast with the store's name. The second add of product 13
        // must finish the host and open a screen with the refusal message.
        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == "✔ Produk ditambahkan ke ${store.toko}" })
        stores.add("71", "13")
        assertTrue(runUntil { host.isFinishing })
        assertEquals("Produk sudah ada di ${store.toko}", nextStarted()!!.getStringExtra("message"))
    }

    @Test
    fun aRotatedStoreListShowsAFailedRefreshOnTheNewScreen() {
        preference.storeToken("token-dewi")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        show(StoreFragment(), host.get())
        val rotated = host.recreate().get()
        // After recreate, the fragment is looked up in the new activity's manager. single requires
        // exactly one restored StoreFragment there.
        offline { rotated.supportFragmentManager.fragments.filterIsInstance<StoreFragment>().single().onPullRefresh() }
        assertTrue(runUntil { rotated.isFinishing })
    }
}
