/*
 * Gson fills this top-level checkout response, with the code and msg status fields beside a
 * nullable CheckoutModelData payload.
 */
package com.pelnorel.model.checkout

import com.google.gson.annotations.SerializedName

data class CheckoutModel(
	@SerializedName("data")
	var data: CheckoutModelData?,
	@SerializedName("code")
	var code: Int?,
	@SerializedName("msg")
	var msg: String?
)
