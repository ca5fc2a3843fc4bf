/*
 * Room data-access interface for the mycart table. It covers looking up one row by variant id, a
 * live list of all rows, plain insert, update and delete, clearing the table, and changing
 * quantity in place.
 */
package com.pelnorel.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.pelnorel.room.table.CartEntity

@Dao
interface CartDao {
    @Update
    fun update(cart: CartEntity)

    @Query("DELETE FROM mycart")
    fun nukeTable()

    /**
     * Returns null when no row has this variant id.
     */
    @Query("SELECT * FROM mycart WHERE id_variant = :idVariant LIMIT 1")
    fun getVariant(idVariant: String) : CartEntity?

    @Query("SELECT * FROM mycart ")
    fun getAll(): LiveData<List<CartEntity>>

    @Insert
    fun insert(cart: CartEntity)

    @Delete
    fun delete(cart: CartEntity)

    /**
     * The database does the increment in SQL without loading the row first. Every row with this
     * variant id is affected, and nothing happens if none match.
     */
    @Query("UPDATE mycart SET qty = qty + 1 WHERE id_variant = :idVariant")
    fun addQty(idVariant: String)

    @Query("UPDATE mycart SET qty = qty - 1 WHERE id_variant = :idVariant")
    fun minusQty(idVariant: String)

}
