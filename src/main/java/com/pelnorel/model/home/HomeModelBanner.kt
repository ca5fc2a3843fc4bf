/*
 * Holds one banner entry as Gson reads it; each field is a nullable string, so a missing key gives
 * null.
 */
package com.pelnorel.model.home

import com.google.gson.annotations.SerializedName

data class HomeModelBanner(
    @SerializedName("id")
    var id: String?,

    @SerializedName("isi")
    var isi: String?,

    @SerializedName("judul")
    var judul: String?,

    @SerializedName("link")
    var link: String?,

    @SerializedName("publish")
    var publish: String?
)
