/*
 * Wraps one deposit response: its payload plus a numeric code and message from Gson.
 */
package com.pelnorel.model.deposit

import com.google.gson.annotations.SerializedName

data class DepositeModel (
    @SerializedName("data")
    var data: DepositeModelData?,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("msg")
    var msg: String?
)
