/*
 * Gson maps JSON "publish" and "text" here; "text" lands in sticky.
 */
package com.pelnorel.model.home

import com.google.gson.annotations.SerializedName

data class HomeModelPenjualan(
    @SerializedName("publish")
    var publish: Int?,
    @SerializedName("text")
    var sticky: String?
)
