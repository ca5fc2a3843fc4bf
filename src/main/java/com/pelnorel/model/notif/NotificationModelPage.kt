/*
 * Gson-mapped page of notifications: the entry list plus paging counters and an untyped dataPlus
 * field, none of which this class checks itself.
 */
package com.pelnorel.model.notif

import com.google.gson.annotations.SerializedName

data class NotificationModelPage(
	@field:SerializedName("data")
	var data: ArrayList<NotificationModelData>?,

	@field:SerializedName("dataPlus")
	var dataPlus: Any?,

	@field:SerializedName("length")
	var length: Int?,

	@field:SerializedName("num_page")
	var numPage: Int?,

	@field:SerializedName("total_data")
	var totalData: Int?
)
