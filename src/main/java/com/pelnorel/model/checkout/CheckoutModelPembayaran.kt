/*
 * Holds one checkout payment record that Gson fills from the JSON keys named in @SerializedName,
 * and makes it Parcelable so it can pass between Android components. writeToParcel writes the
 * fields in declaration order, putting a 1 and then the value for each non-null Int, or a lone 0
 * when it is null. The Parcel constructor reads the data back in that same order, so the two must
 * always change together. CREATOR rebuilds instances through that constructor.
 */
package com.pelnorel.model.checkout

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CheckoutModelPembayaran(
    @SerializedName("atas_nama")
    var atasNama: String?,
    @SerializedName("bank")
    var bank: String?,
    @SerializedName("discount")
    var discount: Int?,
    @SerializedName("id_order")
    var idOrder: String?,
    @SerializedName("id_rekening")
    var idRekening: String?,
    @SerializedName("kode_unik")
    var kodeUnik: Int?,
    @SerializedName("logo")
    var logo: String?,
    @SerializedName("ongkir")
    var ongkir: Int?,
    @SerializedName("rekening")
    var rekening: String?,
    @SerializedName("tanggal")
    var tanggal: String?,
    @SerializedName("total_barang")
    var totalBarang: Int?,
    @SerializedName("total_transfer")
    var totalTransfer: Int?
) : Parcelable {
    // Nullable ints are stored as a presence flag followed by the value.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null
    )

    /**
     * The order of writes must match the constructor's reads exactly. For example, discount = null
     * writes a single 0, and the constructor then reads 0, yields null and reads no value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(atasNama)
        parcel.writeString(bank)
        discount?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(idOrder)
        parcel.writeString(idRekening)
        kodeUnik?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(logo)
        ongkir?.let {
            parcel.writeInt(1)
            // This uses the same flag-then-value layout as the other Int fields, even though the
            // closing brace shares the line.
            parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(rekening)
        parcel.writeString(tanggal)
        totalBarang?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        totalTransfer?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object through the name CREATOR, so renaming the companion breaks
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<CheckoutModelPembayaran> {
        override fun createFromParcel(parcel: Parcel): CheckoutModelPembayaran {
            return CheckoutModelPembayaran(parcel)
        }

        /**
         * Supplies an array of nulls for Parcel array reads.
         */
        override fun newArray(size: Int): Array<CheckoutModelPembayaran?> {
            return arrayOfNulls(size)
        }
    }

}
