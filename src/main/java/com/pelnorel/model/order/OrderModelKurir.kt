/*
 * Carries the shipping details of an order, filled by Gson from the JSON keys named in the
 * annotations and passed between Android components as a Parcelable. writeToParcel writes the ten
 * strings in constructor order, and CREATOR reads them back in that same order. The two lists must
 * stay aligned field by field, so adding, removing or reordering a property needs the same change
 * in both places.
 */
package com.pelnorel.model.order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable String, and writeString/readString carry nulls through the parcel
 * unchanged, so an absent value stays null after unparcelling.
 */
data class OrderModelKurir(
        @SerializedName("alamat")    var alamat: String?,
        @SerializedName("kecamatan")     var kecamatan: String?,
        @SerializedName("kota")   var kota: String?,
        @SerializedName("kurir")   var kurir: String?,
        @SerializedName("kodepos")  var zipcode: String?,
        @SerializedName("nama")     var name: String?,
        @SerializedName("no_hp")     var phone: String?,
        @SerializedName("ongkir")   var ongkir: String?,
        @SerializedName("provinsi")   var provinsi: String?,
        @SerializedName("resi")   var resi: String?
):Parcelable{
        override fun describeContents(): Int {
                return 0
        }

        /**
         * Values are matched only by position, so swapping two writes here would put, for example,
         * kota into kecamatan on the receiving side without any error.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(alamat)
                parcel.writeString(kecamatan)
                parcel.writeString(kota)
                parcel.writeString(kurir)
                parcel.writeString(zipcode)
                parcel.writeString(name)
                parcel.writeString(phone)
                parcel.writeString(ongkir)
                parcel.writeString(provinsi)
                parcel.writeString(resi)
        }

        companion object {

                @JvmField val CREATOR: Parcelable.Creator<OrderModelKurir> = object : Parcelable.Creator<OrderModelKurir> {
                        override fun createFromParcel(source: Parcel): OrderModelKurir {
                                // The two unlabelled final reads fill provinsi and resi, matching
                                // the last two writes in writeToParcel.
                                return OrderModelKurir(
                                        source.readString(), // alamat
                                        source.readString(), // kecamatan
                                        source.readString(), // kota
                                        source.readString(), // kurir
                                        source.readString(), // zipcode
                                        source.readString(), // name
                                        source.readString(), // phone
                                        source.readString(), // ongkir
                                        source.readString(),
                                        source.readString()
                                )
                        }

                        override fun newArray(size: Int): Array<OrderModelKurir?> {
                                return arrayOfNulls(size)
                        }
                }
        }
}
