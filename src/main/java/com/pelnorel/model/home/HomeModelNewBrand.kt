/*
 * Gson reads a code and msg envelope whose data is a list of brands, each with logo, name and
 * slug.
 */
package com.pelnorel.model.home

import com.google.gson.annotations.SerializedName

data class HomeModelNewBrand(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("data")
    val `data`: ArrayList<Data>?,
    @SerializedName("msg")
    val msg: String?
) {
    /**
     * Nested, so it is referred to as HomeModelNewBrand.Data.
     */
    data class Data(
        @SerializedName("logo")
        val logo: String?,
        @SerializedName("nama")
        val nama: String?,
        @SerializedName("slug")
        val slug: String?
    )
}
