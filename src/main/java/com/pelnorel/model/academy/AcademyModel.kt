/*
 * Gson maps a JSON response object with code, data and msg keys onto AcademyModel, with each
 * element of the data array becoming one nested Data entry.
 */
package com.pelnorel.model.academy

import com.google.gson.annotations.SerializedName

data class AcademyModel(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("data")
    val data: ArrayList<Data>?,
    @SerializedName("msg")
    val msg: String?
) {
    /**
     * Every Data field, id and no included, is a nullable String, so a missing key leaves that
     * field null.
     */
    data class Data(
        @SerializedName("deskripsi")
        val deskripsi: String?,
        @SerializedName("flag")
        val flag: String?,
        @SerializedName("id")
        val id: String?,
        @SerializedName("id_kategori")
        val idKategori: String?,
        @SerializedName("id_youtube")
        val idYoutube: String?,
        @SerializedName("nama")
        val nama: String?,
        @SerializedName("no")
        val no: String?,
        @SerializedName("publish")
        val publish: String?
    )
}
