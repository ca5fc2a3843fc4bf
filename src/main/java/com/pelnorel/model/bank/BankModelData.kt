/*
 * Describes one bank entry mapped by Gson from the JSON keys shown and implements Parcelable so it
 * can be passed between Android components.
 */
package com.pelnorel.model.bank

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BankModelData(

	@field:SerializedName("bank")
	var bank: String?,

	@field:SerializedName("logo")
	var logo: String?,

	@field:SerializedName("id")
	var id: String?,

	@field:SerializedName("nama")
	var nama: String?,

	@field:SerializedName("rekening")
	var rekening: String?
): Parcelable {
    /**
     * Writes the five strings in constructor order; createFromParcel reads them back in that same
     * order, so reordering either side swaps fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bank)
        parcel.writeString(logo)
        parcel.writeString(id)
        parcel.writeString(nama)
        parcel.writeString(rekening)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BankModelData> {
        /**
         * readString may return null, which fits the nullable properties, so an entry with missing
         * fields survives the round trip.
         */
        override fun createFromParcel(parcel: Parcel): BankModelData {
            return BankModelData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BankModelData?> {
            return arrayOfNulls(size)
        }
    }
}
