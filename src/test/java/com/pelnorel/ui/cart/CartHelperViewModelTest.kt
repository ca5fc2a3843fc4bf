/*
 * Drives the cart view model directly. Its LiveData of all rows is observed forever so each change
 * lands in rows, and runUntil polls until a database write shows up there.
 */
package com.pelnorel.ui.cart

import com.pelnorel.host.AppHost
import com.pelnorel.room.table.CartEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CartHelperViewModelTest : AppHost() {

    @Test
    fun quantitiesFollowThePlusAndMinusButtonsAndRowsGo() {
        putInCart(CartEntity(null, "101", "150000", "135000", "Gamis Aisyah", "GA-01", "Hitam", "M", "", 1, 600),
            CartEntity(null, "102", "150000", "135000", "Gamis Aisyah", "GA-01", "Hitam", "L", "", 2, 600))
        val model = CartHelperViewModel(app)
        var rows: List<CartEntity> = emptyList()
        model.all.observeForever { rows = it }
        fun qty(variant: String) = rows.first { it.idVariant == variant }.qty

        assertTrue(runUntil { rows.size == 2 })
        // Rows are looked up fresh each time, because the observed list is replaced after every
        // write.
        model.addQty(rows.first { it.idVariant == "101" })
        assertTrue(runUntil { qty("101") == 2 })
        model.minusQty(rows.first { it.idVariant == "102" })
        assertTrue(runUntil { qty("102") == 1 })
        // The two rows share a product and differ only by size, so deleting one leaves the other
        // at its lowered quantity.
        model.delete(rows.first { it.idVariant == "101" })
        assertTrue(runUntil { rows.map { it.idVariant } == listOf("102") })
        assertEquals(1, qty("102"))
        model.nukeTable()
        assertTrue(runUntil { rows.isEmpty() })
    }
}
