/*
 * Gson target for a user_id and token pair, both nullable.
 */
package com.pelnorel.model.signup

import com.google.gson.annotations.SerializedName

data class SignUpModelData(

    @field:SerializedName("user_id")
    var userId: String?,

    @field:SerializedName("token")
    var token: String?
)
