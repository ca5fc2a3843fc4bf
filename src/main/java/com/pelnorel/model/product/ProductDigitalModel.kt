/*
 * Gson target for a response whose "data" is a list of digital product rows, plus code and msg.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

data class ProductDigitalModel(
    @SerializedName("data")
    var data: ArrayList<ProductDigitalModelData>?,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("msg")
    var msg: String?
)
