/*
 * Holds one order's detail, mapped from JSON keys by Gson, and makes it Parcelable by hand so it
 * can travel in an Android Parcel. writeToParcel writes the fields in a fixed order, and
 * Creator.createFromParcel reads them back in that same order. The nested courier, product and
 * payment objects use their own writeToParcel and CREATOR. Any field that is added or reordered
 * must change on both sides together.
 */
package com.pelnorel.model.order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderDetailModelData(
        @SerializedName("berat") var berat: Int?,
        @SerializedName("id_order") var idOrder: String?,
        @SerializedName("kurir") var kurir: OrderModelKurir?,
        @SerializedName("list_produk") var listProduk: ArrayList<OrderModelProduk>?,
        @SerializedName("pembayaran") var pembayaran: OrderModelPembayaran?,
        @SerializedName("status") var status: String?,
        @SerializedName("tanggal_order") var tanggalOrder: String?,
        @SerializedName("tanggal_selesai") var tanggalSelesai: String?
) : Parcelable {
    override fun describeContents(): Int  = 0
    /**
     * A non-null Int or nested object goes after a 1 flag. Strings skip the flag because
     * writeString already records null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a 1/0 presence flag
        val berat = berat
        // For berat = 5 this writes 1 and then 5. For null it writes only 0, so the reader takes
        // either one or two ints.
        if (berat != null) {
            parcel.writeInt(1)
            parcel.writeInt(berat)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(idOrder)
        val kurir = kurir
        if (kurir != null) {
            parcel.writeInt(1)
            kurir.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val listProduk = listProduk
        // The layout is flag, count, then each product in list order. Two products give 1, 2,
        // product, product. An empty list gives 1, 0 and reads back as an empty list, not null.
        if (listProduk != null) {
            parcel.writeInt(1)
            parcel.writeInt(listProduk.size)
            for (produk in listProduk) {
                produk.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        val pembayaran = pembayaran
        if (pembayaran != null) {
            parcel.writeInt(1)
            pembayaran.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(status)
        parcel.writeString(tanggalOrder)
        parcel.writeString(tanggalSelesai)
    }

    /**
     * Reads must mirror writeToParcel exactly, because reading one value out of order shifts every
     * later field.
     */
    class Creator : Parcelable.Creator<OrderDetailModelData> {
        override fun newArray(size: Int): Array<OrderDetailModelData?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel): OrderDetailModelData {
            val berat = if (source.readInt() != 0) source.readInt() else null
            val idOrder = source.readString()
            val kurir = if (source.readInt() != 0) OrderModelKurir.CREATOR.createFromParcel(source) else null
            val listProduk: ArrayList<OrderModelProduk>?
            if (source.readInt() != 0) {
                var size = source.readInt()
                listProduk = ArrayList(size)
                // Counts down from the written size and adds one product per step, so the list
                // keeps its written order.
                while (size != 0) {
                    listProduk.add(OrderModelProduk.CREATOR.createFromParcel(source))
                    size--
                }
            } else {
                listProduk = null
            }
            val pembayaran = if (source.readInt() != 0) OrderModelPembayaran.CREATOR.createFromParcel(source) else null
            val status = source.readString()
            val tanggalOrder = source.readString()
            val tanggalSelesai = source.readString()
            return OrderDetailModelData(berat, idOrder, kurir, listProduk, pembayaran, status, tanggalOrder, tanggalSelesai)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderDetailModelData> = Creator()
    }
}
