/*
 * Gson payload holding courier options in two nullable lists, read from kurir_booking and
 * kurir_reguler.
 */
package com.pelnorel.model.shipment

import com.google.gson.annotations.SerializedName

data class ShipmentModelData(
        @SerializedName("kurir_booking")
        var kurirBooking: ArrayList<ShipmentModelDataKurir>?,
        @SerializedName("kurir_reguler")
        var kurirReguler: ArrayList<ShipmentModelDataKurir>?
)
