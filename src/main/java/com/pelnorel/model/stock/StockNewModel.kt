package com.pelnorel.model.stock

import com.google.gson.annotations.SerializedName

/**
 * Stock of one product by colour and size, rows of a colour next to each other.
 */
data class StockNewModel(
    @SerializedName("code")
    var code: Int?,
    @SerializedName("data")
    var data: ArrayList<Data>,
    @SerializedName("msg")
    var msg: String?
) {
    data class Data(
        @SerializedName("last_updated")
        var lastUpdated: String?,
        @SerializedName("stok")
        var stok: String?,
        @SerializedName("ukuran")
        var ukuran: String?,
        @SerializedName("warna")
        var warna: String?
    )
}
