/*
 * Courier option decoded by Gson and made Parcelable. writeToParcel and Creator.createFromParcel
 * must stay in lockstep over six fields in the order asuransi, logo, est, id, ongkir, service,
 * with each number preceded by a flag.
 */
package com.pelnorel.model.shipment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ShipmentModelDataKurir(
        @SerializedName("asuransi")
        var asuransi: Double?,
        @SerializedName("logo")
        var logo: String?,
        @SerializedName("est")
        var est: String?,
        @SerializedName("id")
        var id: String?,
        @SerializedName("ongkir")
        var ongkir: Int?,
        @SerializedName("service")
        var service: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // Nullable numbers are written as a presence flag (1/0) followed by the value if present.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Copying the var into a local lets Kotlin smart-cast it to a non-null Double, which a
            // mutable property cannot be.
            val asuransi = this@ShipmentModelDataKurir.asuransi
            if (asuransi != null) {
                writeInt(1)
                writeDouble(asuransi)
            } else {
                writeInt(0)
            }
            // writeString accepts null, so strings need no presence flag.
            writeString(this@ShipmentModelDataKurir.logo)
            writeString(this@ShipmentModelDataKurir.est)
            writeString(this@ShipmentModelDataKurir.id)
            val ongkir = this@ShipmentModelDataKurir.ongkir
            if (ongkir != null) {
                writeInt(1)
                writeInt(ongkir)
            } else {
                writeInt(0)
            }
            writeString(this@ShipmentModelDataKurir.service)
        }
    }

    class Creator : Parcelable.Creator<ShipmentModelDataKurir> {
        override fun createFromParcel(source: Parcel): ShipmentModelDataKurir {
            // Reads mirror writeToParcel exactly, and adding or reordering a field on one side
            // only shifts every later read. Example: asuransi null and ongkir 15000 write 0, three
            // strings, 1, 15000, then service; reading the 0 skips readDouble and yields null.
            return ShipmentModelDataKurir(
                    if (source.readInt() != 0) source.readDouble() else null,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) source.readInt() else null,
                    source.readString()
            )
        }

        override fun newArray(size: Int): Array<ShipmentModelDataKurir?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShipmentModelDataKurir> = Creator()
    }
}
