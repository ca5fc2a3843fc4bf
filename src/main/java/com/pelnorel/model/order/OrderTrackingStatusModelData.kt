/*
 * One tracking entry that Gson fills from the status and tanggal keys as nullable strings.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

data class OrderTrackingStatusModelData (
    @SerializedName("status"  ) var status  : String?,
    @SerializedName("tanggal" ) var tanggal : String?
)
