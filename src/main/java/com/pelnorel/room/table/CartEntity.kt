/*
 * Defines one row of the mycart Room table, holding a cart line's variant, prices as text,
 * quantity and weight.
 */
package com.pelnorel.room.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "mycart")
data class CartEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long?,
    @ColumnInfo(name = "id_variant") var idVariant: String,
    var hargaJual: String,
    var hargaMember: String,
    var nama: String,
    var sku: String,
    var warna: String,
    var ukuran: String,
    var img: String,
    var qty: Int,
    var weight: Int

) {
    /**
     * Empty defaults; a null id lets Room generate the key on insert.
     */
    constructor() : this(null, "", "", "", "", "", "", "", "", 0, 0)
}
