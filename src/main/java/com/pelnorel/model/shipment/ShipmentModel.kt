/*
 * Gson response envelope: shipment payload under data, plus a code and msg.
 */
package com.pelnorel.model.shipment

import com.google.gson.annotations.SerializedName

data class ShipmentModel(
    @SerializedName("data")
    var data: ShipmentModelData?,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("msg")
    var msg: String?
)
