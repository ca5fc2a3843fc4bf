/*
 * Holds one entry of a variant's ukuran list as Gson reads it, each property tied to its JSON key.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

/**
 * hargaJual and hargaMember parse as Int?, while berat, cashback and disc stay as String?.
 */
data class ProductDetailModelUkuran(
    @SerializedName("berat")
    var berat: String?,
    @SerializedName("cashback")
    var cashback: String?,
    @SerializedName("disc")
    var disc: String?,
    @SerializedName("harga_jual")
    var hargaJual: Int?,
    @SerializedName("harga_member")
    var hargaMember: Int?,
    @SerializedName("id_variant")
    var idVariant: String?,
    @SerializedName("nama")
    var nama: String?
)
