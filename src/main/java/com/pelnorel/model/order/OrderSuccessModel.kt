/*
 * Outer reply of a successful order call: Gson fills status code, message and nested order
 * details.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

data class OrderSuccessModel(

	@field:SerializedName("data")
	var data: OrderSuccessModelData?,

	@field:SerializedName("code")
	var code: Int?,

	@field:SerializedName("msg")
	var msg: String?,


	)
