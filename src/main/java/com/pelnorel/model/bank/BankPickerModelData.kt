/*
 * Describes one bank account entry for a picker, mapped by Gson from snake_case JSON keys to
 * camelCase properties, and implements Parcelable for passing between Android components.
 */
package com.pelnorel.model.bank

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BankPickerModelData(

	@field:SerializedName("atas_nama")
	var atasNama: String?,

	@field:SerializedName("bank")
	var bank: String?,

	@field:SerializedName("id")
	var id: String?,

	@field:SerializedName("img")
	var img: String?,

	@field:SerializedName("no_rekening")
	var noRekening: String?
): Parcelable {
    /**
     * Writes atasNama, bank, id, img and noRekening in that order; createFromParcel must read them
     * in the same sequence or values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(atasNama)
        parcel.writeString(bank)
        parcel.writeString(id)
        parcel.writeString(img)
        parcel.writeString(noRekening)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BankPickerModelData> {
        override fun createFromParcel(parcel: Parcel): BankPickerModelData {
            return BankPickerModelData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Allocates an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<BankPickerModelData?> {
            return arrayOfNulls(size)
        }
    }
}
