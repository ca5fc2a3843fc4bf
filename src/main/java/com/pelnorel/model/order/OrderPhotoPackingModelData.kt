/*
 * One element of OrderPhotoPackingModel's data list, holding nullable foto and tanggal strings.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

data class OrderPhotoPackingModelData(

	@field:SerializedName("foto")
	var foto: String?,

	@field:SerializedName("tanggal")
	var tanggal: String?,

)
