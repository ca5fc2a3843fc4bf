/*
 * Runs the cart screen over two stored rows. It checks the totals as quantities change, the intent
 * the checkout button starts, and the empty state once both rows are deleted.
 */
package com.pelnorel.ui.cart

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.room.table.CartEntity
import com.pelnorel.ui.checkout.CheckoutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CartActivityTest : AppHost() {

    @Test
    fun quantitiesTotalsDeleteTheEmptyCartAndCheckout() {
        putInCart(CartEntity(null, "101", "185000", "150000", "Gamis Aisyah", "ZH-GMS-01", "Hitam", "M", "", 1, 500),
            CartEntity(null, "121", "65000", "45000", "Kaos Polos Premium", "KN-KPS-01", "Putih", "M", "", 2, 200))
        val cart = launch(Intent(app, CartActivity::class.java))
        val list = cart.findViewById<RecyclerView>(R.id.recyclerView)
        fun text(id: Int) = cart.findViewById<TextView>(id).text.toString()
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        // Each tap settles the main looper so the database write, and the totals it triggers, land
        // before the next read.
        fun tap(i: Int, id: Int) {
            row(i).findViewById<View>(id).performClick()
            settle()
        }
        fun totals() = listOf(text(R.id.tv_total_pcs), text(R.id.tv_weight), text(R.id.tv_total))

        assertTrue(runUntil { list.adapter?.itemCount == 2 })
        // The totals come from the stored rows: 1+2 gives 3 pieces, 500×1 + 200×2 gives 900 grams,
        // and 150000 + 2×45000 gives 240000.
        assertEquals(listOf("3 pcs", "900 gram", "Rp240.000"), totals())
        assertEquals("Warna: Hitam, Ukuran: M", row(0).findViewById<TextView>(R.id.tv_variant).text)

        // Minus on a quantity of 1 leaves it at 1, so after plus the first row holds 2: 4 pieces,
        // 1400 grams and 300000 + 90000 = 390000.
        tap(0, R.id.iv_minus)
        tap(0, R.id.iv_plus)
        assertTrue(runUntil { text(R.id.tv_total_pcs) == "4 pcs" })
        assertEquals(listOf("4 pcs", "1400 gram", "Rp390.000"), totals())
        assertEquals("Rp300.000", row(0).findViewById<TextView>(R.id.tv_price).text)
        tap(1, R.id.iv_minus)
        assertTrue(runUntil { text(R.id.tv_total_pcs) == "3 pcs" })

        cart.findViewById<View>(R.id.btn_checkout).performClick()
        val checkout = nextStarted()!!
        assertEquals(CheckoutActivity::class.java.name, checkout.component!!.className)
        // Rows are joined by commas in list order, the weight is 2×500 + 1×200, and productPrice
        // is 300000 + 45000.
        assertEquals(listOf("101,121", "2,1", "1200"), listOf("variantId", "qty", "weight").map { checkout.getStringExtra(it) })
        assertEquals(345000, checkout.getIntExtra("productPrice", 0))

        tap(0, R.id.iv_delete)
        assertTrue(runUntil { text(R.id.tv_total_pcs) == "1 pcs" })
        tap(0, R.id.iv_delete)
        // Deleting the last row switches to the error view, hides checkout and zeroes every total.
        assertTrue(runUntil { cart.findViewById<View>(R.id.ll_error).visibility == View.VISIBLE })
        assertEquals(View.GONE, cart.findViewById<View>(R.id.btn_checkout).visibility)
        assertEquals(listOf("0 pcs", "0 gram", "Rp0"), totals())
    }
}
