/*
 * Holds the Gson-parsed reply of ApiServices.whatsapp: code, msg and a nested link, each null when
 * absent.
 */
package com.pelnorel.model.whatsapp

import com.google.gson.annotations.SerializedName

data class WhatsappModel(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("data")
    val data: Data?,
    @SerializedName("msg")
    val msg: String?
){
    data class Data(
        @SerializedName("link")
        val link: String?
    )
}
