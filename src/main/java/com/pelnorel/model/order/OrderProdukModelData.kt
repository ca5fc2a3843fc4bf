/*
 * Paged result where Gson maps total_data, length and num_page to integers, and the JSON data
 * array into res, a list of OrderProdukModelResult items.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class OrderProdukModelData(

	@field:SerializedName("total_data")
	var totalData: Int?,

	@field:SerializedName("length")
	var length: Int?,

	@field:SerializedName("num_page")
	var numPage: Int?,

	@field:SerializedName("data")
	var res: ArrayList<OrderProdukModelResult>?,



)
