/*
 * Exercises the Room cart and search-history DAOs against an in-memory AppDatabase that is built
 * for each test instance and closed after each test. The tests cover insert, lookup, quantity
 * changes, deleting one row and clearing a whole table.
 */
package com.pelnorel.room

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.pelnorel.room.table.CartEntity
import com.pelnorel.room.table.SearchHistoryEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DaoTest {
    /**
     * Main-thread queries are allowed so DAO calls can run straight in the test body; being in
     * memory, nothing outlives close.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun cartQuantitiesGoUpAndDownAndRowsGo() {
        val cart = db.cart()
        cart.insert(CartEntity(null, "v1", "100000", "90000", "Gamis", "G-1", "Hitam", "L", "", 1, 500))
        cart.insert(CartEntity(null, "v2", "50000", "45000", "Jilbab", "J-1", "Putih", "M", "", 1, 200))
        cart.addQty("v1")
        cart.addQty("v1")
        cart.minusQty("v1")
        // Two increments and one decrement from the inserted quantity of 1 leave 1 + 2 - 1 = 2.
        assertEquals(2, cart.getVariant("v1")!!.qty)
        // Incrementing a variant that has no row raises no error and creates no row.
        cart.addQty("absent")
        assertNull(cart.getVariant("absent"))

        cart.delete(cart.getVariant("v1")!!)
        assertNull(cart.getVariant("v1"))
        // Deleting v1 leaves v2 untouched, still at its inserted quantity of 1.
        assertEquals(1, cart.getVariant("v2")!!.qty)
        cart.nukeTable()
        assertNull(cart.getVariant("v2"))
    }

    @Test
    fun searchHistoryIsFoundByKeywordAndCleared() {
        val history = db.searchHistory()
        history.insert(SearchHistoryEntity(null, "gamis", "2026-12-17 10:00:00"))
        assertEquals("gamis", history.getByKeyword("gamis")!!.keyword)
        assertNull(history.getByKeyword("mukena"))
        history.delete(history.getByKeyword("gamis")!!)
        assertNull(history.getByKeyword("gamis"))
        history.insert(SearchHistoryEntity(null, "mukena", "2026-12-17 10:05:00"))
        // nukeTable also removes rows inserted after the earlier single delete.
        history.nukeTable()
        assertNull(history.getByKeyword("mukena"))
    }
}
