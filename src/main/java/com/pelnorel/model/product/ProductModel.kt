/*
 * Gson target for a single-object product response: paged product data plus status code and msg.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

data class ProductModel(
    @SerializedName("data")
    var data: ProductModelData?,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("msg")
    var msg: String?
)
