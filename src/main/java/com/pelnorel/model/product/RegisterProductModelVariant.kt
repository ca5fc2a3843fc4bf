/*
 * Pairs the list of variant entries with an integer type read from the same JSON object.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

data class RegisterProductModelVariant(
        @SerializedName("data") var data: ArrayList<RegisterProductModelVariantData>?,
        @SerializedName("type") var type: Int?
)
