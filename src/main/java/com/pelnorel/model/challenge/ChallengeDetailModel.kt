/*
 * Gson target for one challenge response. code and msg sit beside data, which holds the
 * challenge's texts, image, colour, date strings and the two whole numbers persen and selisih.
 */
package com.pelnorel.model.challenge

import com.google.gson.annotations.SerializedName

/**
 * One challenge; every field is nullable because Gson leaves absent keys null.
 */
data class ChallengeDetailModel(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("data")
    val `data`: Data?,
    @SerializedName("msg")
    val msg: String?
) {
    /**
     * The JSON object under "data" maps here, with snake_case keys mapped by SerializedName.
     */
    data class Data(
        @SerializedName("color")
        val color: String?,
        @SerializedName("description")
        val description: String?,
        @SerializedName("end_date_string")
        val endDateString: String?,
        @SerializedName("img")
        val img: String?,
        @SerializedName("nama")
        val nama: String?,
        @SerializedName("persen")
        val persen: Int?,
        @SerializedName("selisih")
        val selisih: Int?,
        @SerializedName("start_date_string")
        val startDateString: String?
    )
}
