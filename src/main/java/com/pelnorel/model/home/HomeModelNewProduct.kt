/*
 * Gson reads a code and msg envelope whose data holds a list of products, each with brand, price,
 * photo, name, sku and slug.
 */
package com.pelnorel.model.home

import com.google.gson.annotations.SerializedName

data class HomeModelNewProduct(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("data")
    val `data`: ArrayList<Data>?,
    @SerializedName("msg")
    val msg: String?
) {
    /**
     * harga is a nullable String, so numeric use needs a parse first.
     */
    data class Data(
        @SerializedName("brand")
        val brand: String?,
        @SerializedName("harga")
        val harga: String?,
        @SerializedName("foto")
        val foto: String?,
        @SerializedName("nama")
        val nama: String?,
        @SerializedName("sku")
        val sku: String?,
        @SerializedName("slug")
        val slug: String?
    )
}
