/*
 * Tests the product page's variant sheet: choosing colour, size and quantity, then either adding
 * to the cart or going to checkout. The sheet's negative button adds to the cart and its positive
 * button starts checkout. Two top-level helpers read and fill the cart table through the database
 * on a worker thread that is joined at once. The checkout tests reuse these helpers.
 */
package com.pelnorel.ui.cart

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.android.geolo.library.taggroup.GeoloTagGroup
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.room.AppDatabase
import com.pelnorel.room.table.CartEntity
import com.pelnorel.ui.checkout.CheckoutActivity
import com.pelnorel.ui.checkout.views
import com.pelnorel.ui.product.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The cart's rows, read off the main thread as Room asks. */
fun cartRows(): List<CartEntity> {
    var rows: List<CartEntity> = emptyList()
    // The query runs on a fresh thread that is joined at once, and rows is read only after the
    // join, so its assignment is seen.
    Thread { rows = AppDatabase.getDatabase(AppHost.app).query("SELECT * FROM mycart", null).use { c ->
        generateSequence { if (c.moveToNext()) c else null }.map {
            CartEntity(it.getLong(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getString(5),
                it.getString(6), it.getString(7), it.getString(8), it.getInt(9), it.getInt(10))
        }.toList()
    } }.apply { start(); join() }
    return rows
}

/** Puts [rows] in the cart through the app's DAO, off the main thread as Room asks. */
fun putInCart(vararg rows: CartEntity) {
    Thread { AppDatabase.getDatabase(AppHost.app).cart().apply { rows.forEach(::insert) } }.apply { start(); join() }
}

@RunWith(RobolectricTestRunner::class)
class VariantPickerTest : AppHost() {

    private lateinit var detail: Activity

    private fun openSheet(slug: String): MaterialDialog {
        preference.storeToken("token-dewi")
        detail = launch(Intent(app, ProductDetailActivity::class.java).putExtra("slug", slug))
        // The sheet needs the product loaded, so this waits for its name before opening it.
        assertTrue(runUntil { detail.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() })
        detail.findViewById<View>(R.id.bt_checkout).performClick()
        settle()
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    private fun MaterialDialog.tag(group: Int, index: Int) {
        findViewById<GeoloTagGroup>(group).getChildAt(index).performClick()
        settle()
    }

    private fun MaterialDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aColourSizeAndQuantityGoToTheCartAndAgainRaiseTheQuantity() {
        var sheet = openSheet("gamis-aisyah")
        sheet.getActionButton(WhichButton.NEGATIVE).performClick()
        settle()
        // Adding with no variant chosen is refused with a toast.
        assertEquals(app.getString(R.string.no_item_selected), ShadowToast.getTextOfLatestToast())

        // a size of the first colour is no choice for the second, whose sizes show unchecked
        sheet.tag(R.id.tag_color, 0)
        sheet.tag(R.id.tag_size, 1)
        sheet.tag(R.id.tag_color, 1)
        // The reset lets the next check read a toast from this press, not the earlier one.
        ShadowToast.reset()
        sheet.getActionButton(WhichButton.NEGATIVE).performClick()
        assertEquals(app.getString(R.string.no_item_selected), ShadowToast.getTextOfLatestToast())
        sheet.tag(R.id.tag_size, 1)
        sheet.findViewById<View>(R.id.qty_plus).performClick()
        sheet.findViewById<View>(R.id.qty_plus).performClick()
        sheet.findViewById<View>(R.id.qt_minus).performClick()
        settle()
        // Two plus and one minus from 1 give 2, and at the Maroon XL member price of 160000 the
        // bottom price reads 320000.
        assertEquals("2", sheet.text(R.id.tv_qty))
        assertEquals("Rp320.000", sheet.text(R.id.tv_price_bottom))
        sheet.getActionButton(WhichButton.NEGATIVE).performClick()
        assertTrue(runUntil { cartRows().isNotEmpty() })
        val row = cartRows().single()
        assertEquals(listOf("104", "Maroon", "XL", "160000"), listOf(row.idVariant, row.warna, row.ukuran, row.hargaMember))
        assertEquals(2, row.qty)
        // The success message shows as a snackbar on the product page and is found by its message
        // view.
        assertTrue(runUntil { views(detail.window.decorView, R.id.message).any { (it as TextView).text == app.getString(R.string.add_cart_success) } })

        sheet = openSheet("gamis-aisyah")
        sheet.tag(R.id.tag_color, 1)
        sheet.tag(R.id.tag_size, 1)
        sheet.getActionButton(WhichButton.NEGATIVE).performClick()
        // Adding the same variant again raises its single row from 2 to 3 rather than adding a
        // second row.
        assertTrue(runUntil { cartRows().single().qty == 3 })
    }

    @Test
    fun checkoutTakesTheSizeTimesTheQuantity() {
        val sheet = openSheet("pashmina-ceruty")
        sheet.tag(R.id.tag_color, 0)
        // Choosing the colour alone is enough for this product's price to show, Rp42.000 for one.
        assertEquals("Rp42.000", sheet.text(R.id.tv_price_bottom))
        sheet.findViewById<View>(R.id.qty_plus).performClick()
        settle()
        sheet.getActionButton(WhichButton.POSITIVE).performClick()
        val checkout = nextStarted()!!
        assertEquals(CheckoutActivity::class.java.name, checkout.component!!.className)
        assertEquals(listOf("111", "2", "300"), listOf("variantId", "qty", "weight").map { checkout.getStringExtra(it) })
        // productPrice is the unit price times the quantity, 2 × 42000.
        assertEquals(84000, checkout.getIntExtra("productPrice", 0))
    }
}
