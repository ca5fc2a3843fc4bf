/*
 * Gson fills this product-registration response: an integer code, a message string and an optional
 * data payload.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

data class RegisterProductModel(
        @SerializedName("data") var data: RegisterProductModelData?,
        @SerializedName("code") var code:Int?,
        @SerializedName("msg") var msg: String?
)
