/*
 * Carries one checkout product row from JSON via Gson, keeping weight, photo, price and variant as
 * unconverted nullable strings.
 */
package com.pelnorel.model.checkout

import com.google.gson.annotations.SerializedName

data class CheckoutModelProduk(
    @SerializedName("berat")
    var berat: String?,
    @SerializedName("foto")
    var foto: String?,
    @SerializedName("harga")
    var harga: String?,
    @SerializedName("variant")
    var variant: String?
)
