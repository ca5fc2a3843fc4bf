/*
 * Payload of a deposit response, holding the payment record and a text status.
 */
package com.pelnorel.model.deposit

import com.google.gson.annotations.SerializedName

data class DepositeModelData (
    @SerializedName("pembayaran")
    var pembayaran: DepositModelPembayaran?,
    @SerializedName("status")
    var status: String?
)
