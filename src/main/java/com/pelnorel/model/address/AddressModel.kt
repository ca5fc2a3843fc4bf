/*
 * Gson maps a response's code, msg and data array onto AddressModel, one AddressModelData per
 * element.
 */
package com.pelnorel.model.address

import com.google.gson.annotations.SerializedName

data class AddressModel (
    @SerializedName("data")
    var data: ArrayList<AddressModelData>?,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("msg")
    var msg: String?
)
