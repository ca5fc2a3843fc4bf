/*
 * Wraps an order-detail payload together with a response code and message from JSON.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

data class OrderDetailProductModel(
	@SerializedName("data")
	var data: OrderDetailProductModelData?,

	@SerializedName("code")
	var code: Int?,

	@SerializedName("msg")
	var msg: String?
)
