/*
 * Response wrapper that Gson fills with a numeric code, a msg and a data list of
 * OrderPhotoPackingModelData entries.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class OrderPhotoPackingModel(

	@field:SerializedName("data")
	var data: ArrayList<OrderPhotoPackingModelData>?,

	@field:SerializedName("code")
	var code: Int?,

	@field:SerializedName("msg")
	var msg: String?,


)
