/*
 * Gson fills one page of history: a list of DepositModelPembayaran plus three paging counts, any
 * of which may be null.
 */
package com.pelnorel.model.deposit

import com.google.gson.annotations.SerializedName

data class HistoryTopUpModelData(

	@field:SerializedName("data")
	var data: ArrayList<DepositModelPembayaran>?,

	@field:SerializedName("length")
	var length: Int?,

	@field:SerializedName("num_page")
	var numPage: Int?,

	@field:SerializedName("total_data")
	var totalData: Int?
)
