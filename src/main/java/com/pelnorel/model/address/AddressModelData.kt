/*
 * AddressModelData holds kecamatan, kota and provinsi names with their ids, filled by Gson from
 * JSON and passed between Android components as a Parcelable.
 */
package com.pelnorel.model.address

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AddressModelData (
    @SerializedName("id_kecamatan")
    var idKecamatan: String?,
    @SerializedName("id_kota")
    var idKota: String?,
    @SerializedName("id_provinsi")
    var idProvinsi: String?,
    @SerializedName("kecamatan")
    var kecamatan: String?,
    @SerializedName("kota")
    var kota: String?,
    @SerializedName("provinsi")
    var provinsi: String?
): Parcelable {

    /**
     * Writes the six strings in constructor order, and createFromParcel reads them back by
     * position, so the two methods must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(idKecamatan)
        parcel.writeString(idKota)
        parcel.writeString(idProvinsi)
        parcel.writeString(kecamatan)
        parcel.writeString(kota)
        parcel.writeString(provinsi)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AddressModelData> {
        override fun createFromParcel(parcel: Parcel): AddressModelData {
            // Reads the values in the order writeToParcel wrote them, one per constructor
            // argument.
            return AddressModelData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<AddressModelData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddressModelData> = Creator()
    }
}
