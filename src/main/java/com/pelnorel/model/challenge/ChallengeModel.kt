/*
 * Describes a paged list response as read by Gson, which matches each SerializedName key to a
 * property. The outer envelope carries a status code, a message and a Res block; Res holds the
 * paging counts and the list of Data entries, each of which describes one item.
 */
package com.pelnorel.model.challenge

import com.google.gson.annotations.SerializedName

data class ChallengeModel(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("data")
    val `data`: Res?,
    @SerializedName("msg")
    val msg: String?
) {
    /**
     * Paging block found under the response's data key; its own inner data key holds the entry
     * list, which is read into res.
     */
    data class Res(
        @SerializedName("data")
        val res: ArrayList<Data>?,
        @SerializedName("dataPlus")
        val dataPlus: Any?,
        @SerializedName("length")
        val length: Int?,
        @SerializedName("num_page")
        val numPage: Int?,
        @SerializedName("total_data")
        val totalData: Int?
    ) {
        /**
         * Each date comes both raw and as a separate string form, each under its own key.
         */
        data class Data(
            @SerializedName("color")
            val color: String,
            @SerializedName("end_date")
            val endDate: String,
            @SerializedName("end_date_string")
            val endDateString: String,
            @SerializedName("id")
            val id: String,
            @SerializedName("img")
            val img: String,
            @SerializedName("nama")
            val nama: String,
            @SerializedName("pemenang")
            val pemenang: String,
            @SerializedName("persen")
            val persen: Int,
            @SerializedName("selisih")
            val selisih: Int,
            @SerializedName("slug")
            val slug: String,
            @SerializedName("start_date")
            val startDate: String,
            @SerializedName("start_date_string")
            val startDateString: String
        )
    }
}
