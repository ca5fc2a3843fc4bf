/*
 * Gson-mapped record that also passes between Android components as a Parcelable. writeToParcel
 * writes the six strings in constructor order, and Creator reads them back in that same order to
 * rebuild the object.
 */
package com.pelnorel.model.label

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LabelModelData(
    @SerializedName("id")
    var id: String?,
    @SerializedName("id_member")
    var idMember: String?,
    @SerializedName("logo")
    var logo: String?,
    @SerializedName("tlp")
    var tlp: String?,
    @SerializedName("toko")
    var toko: String?,
    @SerializedName("website")
    var website: String?
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
       parcel.writeString(this.id)
       parcel.writeString(this.idMember)
       parcel.writeString(this.logo)
       parcel.writeString(this.tlp)
       parcel.writeString(this.toko)
       parcel.writeString(this.website)
    }

    class Creator : Parcelable.Creator<LabelModelData> {
        /**
         * Reads must follow writeToParcel's order exactly, since each readString takes the next
         * value; swapping two would swap fields.
         */
        override fun createFromParcel(`in`: Parcel):LabelModelData{
            return LabelModelData(
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString())
        }

        override fun newArray(size: Int): Array<LabelModelData?> {
            return arrayOfNulls(size);
        }

    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<LabelModelData> = Creator()
    }
}
