/*
 * Response wrapper holding code and msg next to a single OrderProdukModelData object under the
 * data key, not a list.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

data class OrderProdukModel(

	@field:SerializedName("data")
	var data: OrderProdukModelData?,

	@field:SerializedName("code")
	var code: Int?,

	@field:SerializedName("msg")
	var msg: String?,


)
