/*
 * Carries an order's payment record, parsed by Gson from the JSON keys named in the annotations
 * and handed between Android components as a Parcelable. Amounts, ids and the date all stay as
 * strings, so no number or date parsing happens here. writeToParcel emits the eleven properties in
 * constructor order, and CREATOR rebuilds the object by reading them back in that order. The two
 * sequences are tied only by position, so any property change must be mirrored in both.
 */
package com.pelnorel.model.order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderModelPembayaran(
        @SerializedName("asuransi")    var asuransi: String?,
        @SerializedName("atas_nama")     var atasNama: String?,
        @SerializedName("bank")   var bank: String?,
        @SerializedName("id_order")   var idOrder: String?,
        @SerializedName("deposit_terpakai")  var depositTerpakai: String?,
        @SerializedName("id_rekening")     var idRekening: String?,
        @SerializedName("kode_unik")     var kodeUnik: String?,
        @SerializedName("logo")   var logo: String?,
        @SerializedName("rekening")   var rekening: String?,
        @SerializedName("tanggal")   var tanggal: String?,
        @SerializedName("total_transfer")   var totalTransfer:String?
):Parcelable{
        /**
         * Returns 0 because only strings are written and the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * Each writeString also records null, so a property absent from the JSON comes back as
         * null rather than as an empty string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(asuransi)
                parcel.writeString(atasNama)
                parcel.writeString(bank)
                parcel.writeString(idOrder)
                parcel.writeString(depositTerpakai)
                parcel.writeString(idRekening)
                parcel.writeString(kodeUnik)
                parcel.writeString(logo)
                parcel.writeString(rekening)
                parcel.writeString(tanggal)
                parcel.writeString(totalTransfer)
        }

        companion object {

                @JvmField val CREATOR: Parcelable.Creator<OrderModelPembayaran> = object : Parcelable.Creator<OrderModelPembayaran> {
                        override fun createFromParcel(source: Parcel): OrderModelPembayaran {
                                // The three unlabelled final reads fill rekening, tanggal and
                                // totalTransfer, in that order.
                                return OrderModelPembayaran(
                                        source.readString(), // asuransi
                                        source.readString(), // atas_nama
                                        source.readString(), // bank
                                        source.readString(), // id_order
                                        source.readString(), // deposit_terpakai
                                        source.readString(), // id_rekening
                                        source.readString(), // kode_unik
                                        source.readString(), // logo
                                        source.readString(),
                                        source.readString(),
                                        source.readString()
                                )
                        }

                        override fun newArray(size: Int): Array<OrderModelPembayaran?> {
                                return arrayOfNulls(size)
                        }
                }
        }

}
