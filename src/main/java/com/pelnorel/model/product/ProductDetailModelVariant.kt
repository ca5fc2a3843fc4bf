/*
 * Pairs the nullable list of variant entries in data with a nullable numeric type, both filled by
 * Gson.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ProductDetailModelVariant(
    @SerializedName("data")
    var `data`: ArrayList<ProductDetailModelVariantData>?,
    @SerializedName("type")
    var type: Int?
)
