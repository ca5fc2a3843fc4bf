/*
 * Gson maps a response envelope holding a list of tracking status entries plus a code and message.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class OrderTrackingStatusModel(
    @SerializedName("data"   ) var data : ArrayList<OrderTrackingStatusModelData>?,
    @SerializedName("code"   ) var code : Int?,
    @SerializedName("msg"    ) var msg  : String?,
)
