/*
 * Gson fills this envelope of data, code and msg; any JSON key left absent stays null.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

data class ProductDetailModel(
    @SerializedName("data")
    var `data`: ProductDetailModelData?,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("msg")
    var msg: String?
)
