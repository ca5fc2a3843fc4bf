/*
 * Decodes a JSON object with keys logo and toko into two nullable strings.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

data class OrderDetailProductModelToko(
        @SerializedName("logo") var logo: String?,
        @SerializedName("toko") var toko: String?
)
