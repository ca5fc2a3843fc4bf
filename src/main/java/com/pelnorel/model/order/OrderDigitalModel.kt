/*
 * Wraps a response in which the data key holds an OrderDigitalModelData next to code and msg.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

data class OrderDigitalModel(
        @SerializedName("data") var `data`: OrderDigitalModelData?,
        @SerializedName("code") var code: Int?,
        @SerializedName("msg") var msg: String?
)
