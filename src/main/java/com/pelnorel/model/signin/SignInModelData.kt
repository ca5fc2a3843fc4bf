/*
 * Gson maps the sign-in payload's user_id and token JSON keys onto nullable strings.
 */
package com.pelnorel.model.signin

import com.google.gson.annotations.SerializedName

data class SignInModelData(

    @field:SerializedName("user_id")
    var userId: String?,

    @field:SerializedName("token")
    var token: String?
)
