/*
 * Gson maps a JSON envelope here: the data payload, a status code and a message.
 */
package com.pelnorel.model.home

import com.google.gson.annotations.SerializedName

data class HomeModel(
    @SerializedName("data")
    var data: HomeModelData?,

    @SerializedName("code")
    var code: Int?,

    @SerializedName("msg")
    var msg: String?
)
