/*
 * Gson response wrapper pairing one user record with a code and message; missing keys stay null.
 */
package com.pelnorel.model.user

import com.google.gson.annotations.SerializedName

data class UserModel (
        @field:SerializedName("data") var data: UserModelData?,
        @field:SerializedName("code") var code: Int?,
        @field:SerializedName("msg") var msg: String?
)
