/*
 * Gson model with a nullable logo string and a nullable toko string.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

data class OrderModelStore(

    @field:SerializedName("logo")
    var logo: String?,

    @field:SerializedName("toko")
    var toko: String?,




)
