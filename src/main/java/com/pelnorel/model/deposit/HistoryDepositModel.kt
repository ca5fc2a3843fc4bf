/*
 * Wraps one page of deposit history with the response's numeric code and message.
 */
package com.pelnorel.model.deposit

import com.google.gson.annotations.SerializedName

data class HistoryDepositModel (
    @SerializedName("data")
    var data: HistoryDepositModelData?,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("msg")
    var msg: String?
)
