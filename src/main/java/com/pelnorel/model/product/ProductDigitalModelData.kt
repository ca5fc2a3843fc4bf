/*
 * Holds one Gson-parsed digital product row and makes it Parcelable so it can be passed in a
 * Bundle or Intent. writeToParcel writes the seven nullable strings in constructor order, and
 * createFromParcel reads them back in that same order.
 */
package com.pelnorel.model.product

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProductDigitalModelData(
    @SerializedName("berat")
    var berat: String?,
    @SerializedName("cashback")
    var cashback: String?,
    @SerializedName("disc")
    var disc: String?,
    @SerializedName("harga")
    var harga: String?,
    @SerializedName("id_produk")
    var idProduk: String?,
    @SerializedName("id_variant")
    var idVariant: String?,
    @SerializedName("variant")
    var variant: String?
) : Parcelable {

    /**
     * The order here must match the readString calls in createFromParcel; swapping two lines
     * silently puts values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(berat)
        parcel.writeString(cashback)
        parcel.writeString(disc)
        parcel.writeString(harga)
        parcel.writeString(idProduk)
        parcel.writeString(idVariant)
        parcel.writeString(variant)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static field the Android Parcelable machinery
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<ProductDigitalModelData> {
        override fun createFromParcel(parcel: Parcel): ProductDigitalModelData {
            return ProductDigitalModelData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<ProductDigitalModelData?> {
            return arrayOfNulls(size)
        }
    }
}
