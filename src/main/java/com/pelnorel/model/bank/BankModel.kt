/*
 * Holds a Gson-parsed response: an optional list of bank entries, a numeric code and a message.
 */
package com.pelnorel.model.bank

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BankModel(

	@field:SerializedName("data")
	var data: ArrayList<BankModelData>?,

	@field:SerializedName("code")
	var code: Int?,

	@field:SerializedName("msg")
	var msg: String?
)
