/*
 * Carries one JSON object that Gson decodes by its SerializedName keys, for example status_od into
 * statusOd.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

/**
 * Properties are nullable, so a missing key yields null and callers check each before use. Gson
 * fails the whole decode if berat, harga or qty holds a non-integer value.
 */
data class OrderDetailProductModelProduk(
        @SerializedName("berat") var berat: Int?,
        @SerializedName("foto") var foto: String?,
        @SerializedName("harga") var harga: Int?,
        @SerializedName("id_produk") var idProduk: String?,
        @SerializedName("id_variant") var idVariant: String?,
        @SerializedName("variant") var variant: String?,
        @SerializedName("produk") var produk: String?,
        @SerializedName("qty") var qty: Int?,
        @SerializedName("sku") var sku: String?,
        @SerializedName("slug") var slug: String?,
        @SerializedName("status_od") var statusOd: String?,
        @SerializedName("ukuran") var ukuran: String?,
        @SerializedName("warna") var warna: String?
)
