/*
 * Gson-mapped order-detail response that can also be parcelled; writeToParcel and createFromParcel
 * must handle data, code and msg in the same order, with matching presence flags.
 */
package com.pelnorel.model.order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderDetailModel(
	@field:SerializedName("data")
	var data: OrderDetailModelData?,

	@field:SerializedName("code")
	var code: Int?,

	@field:SerializedName("msg")
	var msg: String?
) : Parcelable {
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Nullable values are preceded by a presence flag (1 = present, 0 = null)
		val data = this.data
		if (data != null) {
			parcel.writeInt(1)
			data.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		val code = this.code
		if (code != null) {
			parcel.writeInt(1)
			parcel.writeInt(code)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(msg)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<OrderDetailModel> {
		override fun createFromParcel(parcel: Parcel): OrderDetailModel {
			// Each first readInt takes a presence flag; for code, a nonzero flag is followed by
			// the value, so a 0 flag yields null without reading further, and the sequence 1, 42
			// gives 42.
			return OrderDetailModel(
				if (parcel.readInt() != 0) OrderDetailModelData.CREATOR.createFromParcel(parcel) else null,
				if (parcel.readInt() != 0) parcel.readInt() else null,
				parcel.readString()
			)
		}

		override fun newArray(size: Int): Array<OrderDetailModel?> {
			return arrayOfNulls(size)
		}
	}
}
