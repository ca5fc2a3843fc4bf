/*
 * Holds one deposit payment record that Gson fills from JSON keys and that can be passed between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order, so both lists must change together.
 * Nullable Int fields are written as a presence flag followed by the value.
 */
package com.pelnorel.model.deposit

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DepositModelPembayaran (
    @SerializedName("atas_nama") var atasNama: String?,
    @SerializedName("bank") var bank: String?,
    @SerializedName("id") var id: String?,
    @SerializedName("id_order") var idOrder: String?,
    @SerializedName("id_rekening") var idRekening: String?,
    @SerializedName("kelebihan") var kelebihan: String?,
    @SerializedName("kode_unik") var kodeUnik: String?,
    @SerializedName("logo") var logo: String?,
    @SerializedName("rekening") var rekening: String?,
    @SerializedName("tanggal") var tanggal: String?,
    @SerializedName("status") var status: Int?,
    @SerializedName("topup") var topup: Int?,
    @SerializedName("total_transfer") var totalTransfer: String?,
    @SerializedName("tarik_dana") var tarikDana: String?
):Parcelable{
    override fun describeContents(): Int  = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel)
    {
        writeString(atasNama)
        writeString(bank)
        writeString(id)
        writeString(idOrder)
        writeString(idRekening)
        writeString(kelebihan)
        writeString(kodeUnik)
        writeString(logo)
        writeString(rekening)
        writeString(tanggal)
        // A 1 flag goes before the value and a lone 0 flag marks null, so status 2 writes 1 then
        // 2, while a null status writes only 0.
        if (status != null) {
            writeInt(1)
            writeInt(status!!)
        } else {
            writeInt(0)
        }
        if (topup != null) {
            writeInt(1)
            writeInt(topup!!)
        } else {
            writeInt(0)
        }
        writeString(totalTransfer)
        writeString(tarikDana)
    }

    companion object CREATOR : Parcelable.Creator<DepositModelPembayaran> {
        override fun createFromParcel(source: Parcel): DepositModelPembayaran = with(source) {
            // The arguments follow the constructor order, which matches the write order in
            // writeToParcel.
            DepositModelPembayaran(
                readString(),
                readString(),
                readString(),
                readString(),
                readString(),
                readString(),
                readString(),
                readString(),
                readString(),
                readString(),
                if (readInt() != 0) {
                    // This value is read only when the flag was nonzero; otherwise nothing more is
                    // read and null is used, so later reads stay aligned.
                    readInt()
                } else null,
                if (readInt() != 0) {
                    readInt()
                } else null,
                readString(),
                readString()
            )
        }

        /**
         * Slots start as null, as Parcelable arrays expect.
         */
        override fun newArray(size: Int): Array<DepositModelPembayaran?> = arrayOfNulls(size)
    }
}
