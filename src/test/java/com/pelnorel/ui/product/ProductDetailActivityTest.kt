/*
 * Tests the product detail screen against the test server: a member's prices, stock and wishlist,
 * a guest's copy and share, a lapsed member and an unknown product, photo downloads, the shipping
 * check, and products without photos or sizes. screen holds the shown activity, and open loads
 * gamis-aisyah and waits for its name. text and click read from screen's window by default, but
 * also accept a row or another activity's decor view. The last test calls
 * ProductHelper.getOptionVariant directly to check how price ranges are built.
 */
package com.pelnorel.ui.product

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelnorel.R
import com.pelnorel.helper.ProductHelper
import com.pelnorel.host.AppHost
import com.pelnorel.host.AppHost.Companion.app
import com.pelnorel.model.product.ProductDetailModelUkuran
import com.pelnorel.model.product.ProductDetailModelVariantData
import com.pelnorel.ui.error.ErrorActivity
import com.pelnorel.ui.photoview.PhotoViewFragment
import com.pelnorel.ui.shipment.ShipmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProductDetailActivityTest : AppHost() {
    private lateinit var screen: Activity

    private fun open() {
        screen = launch(Intent(app, ProductDetailActivity::class.java).putExtra("slug", "gamis-aisyah"))
        assertTrue(runUntil { text(R.id.tv_name) == "Gamis Aisyah" })
    }

    /**
     * The default view is evaluated on each call, so it always follows the current screen.
     */
    private fun text(id: Int, view: View = screen.window.decorView) = view.findViewById<TextView>(id).text.toString()

    private fun click(id: Int, view: View = screen.window.decorView) {
        view.findViewById<View>(id).performClick()
        settle()
    }

    @Test
    fun aMemberSeesPricesAndTheStockTableAndTogglesTheWishlistThroughItsWorker() {
        preference.storeToken("token-dewi")
        open()
        assertEquals("Rp185.000 - Rp195.000", text(R.id.tv_price_normal))
        assertEquals("Rp150.000 - Rp160.000", text(R.id.tv_price_member))
        assertEquals("Cashback Rp5.000 - Rp6.000", text(R.id.tv_casback))
        assertEquals("Rp35.000 - Rp35.000", text(R.id.tv_profit))
        assertEquals("500 gram", text(R.id.tv_weight))
        click(R.id.rl_toggle_stock)
        val stock = screen.findViewById<RecyclerView>(R.id.rv_stock)
        assertTrue(runUntil { stock.isShown && stock.childCount == 4 })
        // Only the first size row of each colour shows the colour, so the later rows start with a
        // space.
        assertEquals(listOf("Hitam M 12 pcs", " L 8 pcs", "Maroon M 5 pcs", " XL 3 pcs"), (0 until 4).map { i ->
            stock.getChildAt(i).let { row -> (if (row.findViewById<View>(R.id.tv_color).isShown) text(R.id.tv_color, row) else "") + " " + text(R.id.tv_size, row) + " " + text(R.id.tv_count, row) }
        })

        val dewi = server.shop.members.first { it.token == "token-dewi" }
        val heart = screen.findViewById<ImageView>(R.id.iv_wishlist)
        // The heart changes straight after each click, while the server's wishlist is awaited
        // separately for product "11".
        assertEquals(R.drawable.ic_wishlist, shadowOf(heart.drawable).createdFromResId)
        click(R.id.bt_wishlist)
        assertEquals(R.drawable.ic_wishlist_active, shadowOf(heart.drawable).createdFromResId)
        assertTrue(runUntil { "11" in dewi.wish })
        click(R.id.bt_wishlist)
        assertEquals(R.drawable.ic_wishlist, shadowOf(heart.drawable).createdFromResId)
        assertTrue(runUntil { "11" !in dewi.wish })
    }

    @Test
    fun aGuestCopiesAndSharesTheProductButSeesNoStock() {
        open()
        // A guest sees no footer and is asked to sign in to see the stock.
        assertFalse(screen.findViewById<View>(R.id.ll_footer).isShown)
        assertEquals(app.getString(R.string.login_required_stock), text(R.id.tv_stock_note))
        click(R.id.cp_desc)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertEquals("Gamis katun rayon, adem dan jatuh.\nCocok untuk harian.", clip.toString())
        click(R.id.bt_share)
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", share.type)
        // The share text ends with the normal price range, and the photo travels as a content Uri
        // whose bytes can be read.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Harga : Rp185.000 - Rp195.000"))
        val image = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", image.scheme)
        assertTrue(app.contentResolver.openInputStream(image)!!.use { it.readBytes() }.isNotEmpty())
    }

    @Test
    fun aLapsedMemberIsAskedToRenewAndAnUnknownProductGivesTheErrorScreen() {
        preference.storeToken("token-dewi")
        // Storing this status in the saved user data makes the screen ask for renewal instead of
        // showing stock.
        preference.storeUserData(preference.getUserData().apply { status = "5" })
        open()
        assertTrue(runUntil { text(R.id.tv_stock_note) == app.getString(R.string.renew_your_account) })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rv_stock).visibility)

        screen = launch(Intent(app, ProductDetailActivity::class.java).putExtra("slug", "tidak-ada"))
        // An unknown slug starts ErrorActivity with the server's message and finishes the detail
        // screen.
        val error = nextStarted()!!
        assertEquals(ErrorActivity::class.java.name, error.component!!.className)
        assertEquals("Produk tidak ditemukan", error.getStringExtra("message"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun thePhotoViewerAndBothDownloadsSaveThePhotosInPictures() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        open()
        // Tapping a photo in the pager opens PhotoViewFragment on both photos.
        screen.findViewById<ViewPager>(R.id.view_pager).getChildAt(1).performClick()
        settle()
        val viewer = (screen as FragmentActivity).supportFragmentManager.fragments.first { it is PhotoViewFragment }.requireView()
        assertEquals(2, viewer.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        click(R.id.iv_download, viewer)
        // Downloads are named from the product code plus the photo's index in parentheses.
        assertTrue(runUntil { File(pictures, "ZH-GMS-01 (0).png").length() > 0 })
        assertEquals(app.getString(R.string.success_download_image), ShadowToast.getTextOfLatestToast())
        click(R.id.iv_back, viewer)
        assertTrue((screen as FragmentActivity).supportFragmentManager.fragments.none { it is PhotoViewFragment })

        // The first file is deleted so that download-all must write both photos again.
        File(pictures, "ZH-GMS-01 (0).png").delete()
        screen.findViewById<View>(R.id.download_all_photo).performClick()
        // the progress closes once both photos are saved
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.progress_bar) != null && !ShadowDialog.getLatestDialog().isShowing })
        assertTrue(File(pictures, "ZH-GMS-01 (0).png").exists() && File(pictures, "ZH-GMS-01 (1).png").length() > 0)
    }

    @Test
    fun theShippingCheckPicksAnAreaAndListsTheCouriersForOneKilo() {
        open()
        click(R.id.check_shipment)
        val pick = nextStarted()!!
        val address = launch(pick)
        val list = address.findViewById<ListView>(R.id.listView)
        var level: Any? = null
        listOf(1, 0, 1).forEach { index ->
            assertTrue(runUntil { list.adapter != null && list.adapter !== level && list.isShown })
            level = list.adapter
            list.performItemClick(null, index, 0)
        }
        // After the third pick, the picker finishes, and its result makes the detail screen start
        // ShipmentActivity with from set to "check".
        assertTrue(address.isFinishing)
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(address).resultIntent)
        val check = nextStarted()!!
        assertEquals(ShipmentActivity::class.java.name, check.component!!.className)
        assertEquals("check", check.getStringExtra("from"))
        val shipment = launch(check)
        val couriers = shipment.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { couriers.childCount == 3 })
        // The picks 1, 0, 1 end on Tebet, Jakarta Selatan, DKI Jakarta, and three couriers are
        // listed with their prices.
        assertEquals("Tebet, Jakarta Selatan, DKI Jakarta", text(R.id.tv_shipping_place, shipment.window.decorView))
        assertEquals(listOf("JNE REG Rp18.000", "J&T EZ Rp16.000", "SiCepat BEST Rp30.000"), (0 until 3).map {
            couriers.getChildAt(it).let { row -> text(R.id.tv_courier, row) + " " + text(R.id.tv_price, row) }
        })
    }

    @Test
    fun aProductWithoutPhotosOrSizesWeighsZeroAndIsNotShared() {
        val colour = mapOf("id_warna" to "1", "nama" to "Hitam", "ukuran" to listOf<Any>())
        // One body has no photos and no colours; the other has no photo list and one colour
        // without sizes.
        listOf(mapOf("imgs" to listOf<String>(), "variant" to mapOf("data" to listOf<Any>())), mapOf("variant" to mapOf("data" to listOf(colour)))).forEach {
            // once replaces only the next /produk/slug answer, and + adds the fixed product fields
            // to each body.
            server.shop.once["/produk/slug"] = mapOf("code" to 200, "msg" to "Berhasil", "data" to it + mapOf("id" to "99", "nama" to "Kaos Kosong", "kode" to "KK-01", "cashback_min" to 0))
            screen = launch(Intent(app, ProductDetailActivity::class.java).putExtra("slug", "kaos-kosong"))
            assertTrue(runUntil { text(R.id.tv_name) == "Kaos Kosong" })
            assertEquals("0", text(R.id.tv_weight))
            // The toasts are reset so the assertion reads only the toast from this share tap.
            ShadowToast.reset()
            click(R.id.bt_share)
            assertEquals(app.getString(R.string.please_contact_admin), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun thePriceRangeRunsFromTheCheapestToTheDearestSizeOfAnyColour() {
        // A size with the given normal and member prices; every other field is fixed.
        fun size(jual: Int, member: Int) = ProductDetailModelUkuran("100", "0", "0", jual, member, "1", "M")
        val colours = arrayListOf(
            ProductDetailModelVariantData("0", "Abu", null),
            ProductDetailModelVariantData("1", "Hitam", arrayListOf(size(100000, 80000), size(110000, 85000))),
            ProductDetailModelVariantData("2", "Putih", arrayListOf(size(120000, 90000)))
        )
        var shown = listOf<String>()
        ProductHelper(app).getOptionVariant(colours) { price, member, profit -> shown = listOf(price, member, profit) }
        // Abu has no sizes and is skipped. The ranges run 100000–120000 and 80000–90000, and the
        // profit takes each end's difference: 100000 − 80000 = 20000 and 120000 − 90000 = 30000.
        assertEquals(listOf("Rp100.000 - Rp120.000", "Rp80.000 - Rp90.000", "Rp20.000 - Rp30.000"), shown)
    }
}
