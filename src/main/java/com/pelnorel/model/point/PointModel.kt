/*
 * Gson maps a points response envelope: one nested PointModelData page plus a code and message.
 */
package com.pelnorel.model.point

import com.google.gson.annotations.SerializedName

data class PointModel (
    @SerializedName("data"   ) var data : PointModelData?,
    @SerializedName("code"   ) var code : Int?,
    @SerializedName("msg"    ) var msg  : String?
)
