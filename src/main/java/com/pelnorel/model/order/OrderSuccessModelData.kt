/*
 * Order details inside a successful order reply. Gson maps the snake_case keys onto nullable
 * properties, and payment and store come back as nested objects.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

data class OrderSuccessModelData(
    @field:SerializedName("berat")
    var berat: Int?,

    @field:SerializedName("foto")
    var foto: Int?,

    @field:SerializedName("id_order")
    var idOrder: String?,

    @field:SerializedName("pembayaran")
    var pembayaran: OrderModelPembayaran?,

    @field:SerializedName("status")
    var status: String?,

    @field:SerializedName("tanggal_order")
    var tanggalOrder: String?,

    @field:SerializedName("tanggal_selesai")
    var tanggalSelesai: String?,

    @field:SerializedName("toko")
    var toko: OrderModelStore?


)
