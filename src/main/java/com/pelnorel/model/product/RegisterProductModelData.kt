/*
 * Holds the registered product's fields as Gson reads them from the response's data object, with
 * image paths as a string list and variants in a nested model.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key that is missing or null in the JSON leaves it null.
 */
data class RegisterProductModelData(
        @SerializedName("brand") var brand: String?,
        @SerializedName("description") var description: String?,
        @SerializedName("id") var id: String?,
        @SerializedName("imgs") var imgs: List<String>?,
        @SerializedName("kategori") var kategori: String?,
        @SerializedName("kode") var kode: String?,
        @SerializedName("nama") var nama: String?,
        @SerializedName("variant") var variant: RegisterProductModelVariant?
)
