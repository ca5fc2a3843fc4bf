/*
 * Gson target for a page of donation programmes. The outer data wraps the list of Res items and a
 * Pagination that gives the last page number.
 */
package com.pelnorel.model.donation

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A page of donation programmes; status is "success" when the list came back.
 */
data class DonationModel(
    @SerializedName("data")
    var data: Data?,
    @SerializedName("status")
    var status: String?
) {
    data class Data(
        @SerializedName("data")
        var data: ArrayList<Res>?,
        @SerializedName("pagination")
        var pagination: Pagination?
    ) {
        @Parcelize
        data class Res(
            @SerializedName("collect_amount")
            var collectAmount: String?,
            @SerializedName("content")
            var content: String?,
            @SerializedName("image_url")
            var imageUrl: String?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("slug")
            var slug: String?,
            @SerializedName("target_amount")
            var targetAmount: String?
        ) : Parcelable

        /**
         * Only the last page number is read from the pagination block.
         */
        data class Pagination(
            @SerializedName("last_page")
            var lastPage: Int?
        )
    }
}
