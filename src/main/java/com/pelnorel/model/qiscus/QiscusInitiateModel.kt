/*
 * Describes, through Gson SerializedName keys, a nested JSON response: data holds an identity
 * token, a sessional flag, a room id and an SDK user, whose extras carry a customer flag and a
 * type. Every field is nullable, so a missing key decodes to null instead of failing.
 */
package com.pelnorel.model.qiscus

import com.google.gson.annotations.SerializedName

data class QiscusInitiateModel (
    @SerializedName("data")
    var data: Data?,
) {
    /**
     * identityToken is typed Any, as is additionalExtras below, so Gson fills it with whatever
     * JSON type arrives, such as a string, number or map, and callers must check its runtime type
     * before use.
     */
    data class Data(
        @SerializedName("identity_token")
        var identityToken: Any?,

        @SerializedName("is_sessional")
        var isSessional: Boolean?,

        @SerializedName("room_id")
        var roomId: Long?,

        @SerializedName("sdk_user")
        var sdkUser: SdkUser?
    ) {
        data class SdkUser(
            @SerializedName("avatar_url")
            var avatarUrl: String?,

            @SerializedName("display_name")
            var displayName: String?,

            @SerializedName("email")
            var email: String?,

            @SerializedName("extras")
            var extras: Extras?,

            @SerializedName("id")
            var id: Int?,

            @SerializedName("password")
            var password: String?,

            @SerializedName("token")
            var token: String?
        ) {
            data class Extras(
                @SerializedName("additional_extras")
                var additionalExtras: Any?,

                @SerializedName("is_customer")
                var isCustomer: Boolean?,

                @SerializedName("type")
                var type: String?
            )
        }
    }
}
