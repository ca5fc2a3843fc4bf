/*
 * Holds one variant entry parsed by Gson; the JSON key id_variant is read into the property
 * idVariant.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

/**
 * Every value, including harga and disc, is a nullable String, so any numeric use needs a null
 * check and parsing.
 */
data class RegisterProductModelVariantData(
        @SerializedName("berat") var berat: String?,
        @SerializedName("cashback") var cashback: String?,
        @SerializedName("disc") var disc: String?,
        @SerializedName("harga") var harga: String?,
        @SerializedName("id_variant") var idVariant: String?,
        @SerializedName("nama") var nama: String?
)
