/*
 * Outer reply envelope Gson fills: a code, a msg, and the HistoryTopUpModelData page beneath, each
 * nullable.
 */
package com.pelnorel.model.deposit

import com.google.gson.annotations.SerializedName

data class HistoryTopUpWithDrawModel(

	@field:SerializedName("data")
	var data: HistoryTopUpModelData?,

	@field:SerializedName("code")
	var code: Int?,

	@field:SerializedName("msg")
	var msg: String?
)
