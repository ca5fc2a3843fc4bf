/*
 * Holds the berat, foto, harga, produk and variant strings of one product entry, all nullable.
 * Gson fills them by their serialized names, and the Parcelable methods let the object travel
 * between Android components.
 */
package com.pelnorel.model.order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderModelProduk(

	@field:SerializedName("berat")
	var berat: String?,

	@field:SerializedName("foto")
	var foto: String?,

	@field:SerializedName("harga")
	var harga: String?,

	@field:SerializedName("produk")
	var produk: String?,

	@field:SerializedName("variant")
	var variant: String?,
) :Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(berat)
		parcel.writeString(foto)
		parcel.writeString(harga)
		parcel.writeString(produk)
		parcel.writeString(variant)
	}

	companion object CREATOR : Parcelable.Creator<OrderModelProduk> {
		/**
		 * Reads the five strings in the same order writeToParcel writes them, so swapping lines on
		 * either side would silently mix up fields.
		 */
		override fun createFromParcel(parcel: Parcel): OrderModelProduk {
			return OrderModelProduk(
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString()
			)
		}

		override fun newArray(size: Int): Array<OrderModelProduk?> {
			return arrayOfNulls(size)
		}
	}
}
