/*
 * Gson target whose stock rows hold only strings: foto, sku, stock, ukuran and warna. code and msg
 * sit beside the data wrapper.
 */
package com.pelnorel.model.stock

import com.google.gson.annotations.SerializedName

/**
 * Ready stock of a brand; the list sits under data.data.
 */
data class StockModel(
    @SerializedName("code")
    var code: Int?,
    @SerializedName("data")
    var data: ResultData?,
    @SerializedName("msg")
    var msg: String?
) {
    data class ResultData(
        @SerializedName("data")
        var data: ArrayList<Data>?
    ) {
        /**
         * stock is a string here, so a reader must parse it before comparing counts.
         */
        data class Data(
            @SerializedName("foto")
            var foto: String?,
            @SerializedName("sku")
            var sku: String?,
            @SerializedName("stock")
            var stock: String?,
            @SerializedName("ukuran")
            var ukuran: String?,
            @SerializedName("warna")
            var warna: String?
        )
    }
}
