/*
 * Describes one brand, filled by Gson from JSON and made Parcelable so it can travel in an Android
 * Parcel. The Parcel constructor must read values in the same order that writeToParcel writes
 * them, because a Parcel is read back by position.
 */
package com.pelnorel.model.brand

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BrandModelData(@SerializedName("priority") var priority: Int?,
                          @SerializedName("brand") var brand: String?,
                          @SerializedName("id") var id: String?,
                          @SerializedName("logo") var logo: String?,
                          @SerializedName("slug") var slug: String?) : Parcelable {
    /**
     * A leading 0 means priority was null and no integer follows, so the next value read is brand.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading flag marks whether priority is present
        val priority = priority
        if (priority != null) {
            parcel.writeInt(1)
            parcel.writeInt(priority)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(brand)
        parcel.writeString(id)
        parcel.writeString(logo)
        parcel.writeString(slug)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BrandModelData> {
        override fun createFromParcel(parcel: Parcel): BrandModelData {
            return BrandModelData(parcel)
        }

        override fun newArray(size: Int): Array<BrandModelData?> {
            return arrayOfNulls(size)
        }
    }
}
