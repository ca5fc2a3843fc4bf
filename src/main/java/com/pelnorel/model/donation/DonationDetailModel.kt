/*
 * Gson maps a donation detail JSON response onto these nested data classes: a status plus a data
 * object holding a program, whose user sits one level deeper. Every property is a nullable var, so
 * a key missing from the JSON leaves it null and callers must null-check each step down.
 */
package com.pelnorel.model.donation

import com.google.gson.annotations.SerializedName

data class DonationDetailModel(
    @SerializedName("data")
    var data: Data?,
    @SerializedName("status")
    var status: String?
) {
    data class Data(
        @SerializedName("program")
        var program: Program?,
        @SerializedName("url")
        var url: String?,
        @SerializedName("user_ref_id")
        var userRefId: String?,
        @SerializedName("wa_text")
        var waText: String?
    ) {
        /**
         * Amounts arrive as strings and flags like isFeatured as Int, so callers must parse or
         * compare them; overAt and targetStatus are Any?, so Gson fills them with whatever JSON
         * type appears, such as a String, Double or map.
         */
        data class Program(
            @SerializedName("category_id")
            var categoryId: Int?,
            @SerializedName("collect_amount")
            var collectAmount: String?,
            @SerializedName("content")
            var content: String?,
            @SerializedName("cover")
            var cover: String?,
            @SerializedName("headline")
            var headline: String?,
            @SerializedName("id")
            var id: Int?,
            @SerializedName("image_url")
            var imageUrl: String?,
            @SerializedName("image_url_thumb")
            var imageUrlThumb: String?,
            @SerializedName("is_featured")
            var isFeatured: Int?,
            @SerializedName("is_populer_search")
            var isPopulerSearch: Int?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("over_at")
            var overAt: Any?,
            @SerializedName("slug")
            var slug: String?,
            @SerializedName("status")
            var status: String?,
            @SerializedName("status_date")
            var statusDate: Int?,
            @SerializedName("status_percent")
            var statusPercent: Int?,
            @SerializedName("target_amount")
            var targetAmount: String?,
            @SerializedName("target_at")
            var targetAt: String?,
            @SerializedName("target_status")
            var targetStatus: Any?,
            @SerializedName("target_type")
            var targetType: String?,
            @SerializedName("target_typeclass")
            var targetTypeclass: String?,
            @SerializedName("user")
            var user: User?
        ) {
            // User keeps only the avatar, id and name of the program's user.
            data class User(
                @SerializedName("avatar")
                var avatar: String?,
                @SerializedName("id")
                var id: Int?,
                @SerializedName("name")
                var name: String?
            )
        }
    }
}
