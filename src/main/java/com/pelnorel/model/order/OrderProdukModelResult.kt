/*
 * Holds one order row parsed by Gson from JSON keys such as id_order and expire, and flattens it
 * into an Android Parcel so it can be passed between components. writeToParcel writes every field
 * in a fixed order, and CREATOR.createFromParcel reads them back in that same order. Any field
 * that is added, removed or reordered must change in both places.
 */
package com.pelnorel.model.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderProdukModelResult(
    @field:SerializedName("diskusi_read")
    var discusRead: Int,
    @field:SerializedName("id_order")
    var idOrder: String?,
    @field:SerializedName("kode_unik")
    var kodeUnik: String?,
    @field:SerializedName("isread")
    var isRead: Int?,
    @field:SerializedName("nama_konsumen")
    var namaKonsumen: String?,
    @field:SerializedName("status")
    var status: String?,
    @field:SerializedName("tanggal")
    var tanggal: String?,
    @field:SerializedName("expire")
    var expire: Long?,
    @field:SerializedName("tanggal_selesai")
    var enDate: String?,
    @field:SerializedName("total_bpay")
    var totalBpay: String?,
    @field:SerializedName("total_transfer")
    var totalTransfer: String?,
    @field:SerializedName("variant")
    var variant: String?,
    @field:SerializedName("alamat")
    var alamat: String?,
    @field:SerializedName("foto")
    var foto: String?,
    @field:SerializedName("kecamatan")
    var kecamatan: String?,
    @field:SerializedName("kota")
    var kota: String?,
    @field:SerializedName("provinsi")
    var provinsi: String?



) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderProdukModelResult> {
            override fun createFromParcel(parcel: Parcel): OrderProdukModelResult {
                // Arguments are read in the same order writeToParcel wrote them. For isRead and
                // expire, a leading int says whether a value follows: 0 means null and nothing
                // more was written for that field.
                return OrderProdukModelResult(
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readLong() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                )
            }

            // Returns an array of the requested size with every slot null, for the Parcelable
            // framework to fill.
            override fun newArray(size: Int): Array<OrderProdukModelResult?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // discusRead is non-nullable, so it is written bare with no presence flag.
            writeInt(discusRead)
            writeString(idOrder)
            writeString(kodeUnik)
            // A present isRead is written as 1 followed by the value, for example 1 then 5, and a
            // null one as a lone 0. This matches the conditional readInt in createFromParcel.
            isRead?.let { writeInt(1)
                writeInt(it)
            } ?: kotlin.run { writeInt(0) }
            writeString(namaKonsumen)
            writeString(status)
            writeString(tanggal)
            // Uses the same flag scheme as isRead but writes a long, so the reader must call
            // readLong here.
            expire?.let { writeInt(1)
                writeLong(it)
            } ?: kotlin.run { writeInt(0) }
            writeString(enDate)
            writeString(totalBpay)
            writeString(totalTransfer)
            writeString(variant)
            writeString(alamat)
            writeString(foto)
            writeString(kecamatan)
            writeString(kota)
            writeString(provinsi)
        }
    }

}
