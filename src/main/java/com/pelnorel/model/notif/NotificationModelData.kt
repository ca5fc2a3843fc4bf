/*
 * Holds one notification entry as Gson maps it from JSON, with every field a nullable string, and
 * lets it cross Android Parcel boundaries.
 */
package com.pelnorel.model.notif

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class NotificationModelData(
    @field:SerializedName("category")
    var category: String?,

    @field:SerializedName("id")
    var id: String?,

    @field:SerializedName("img")
    var img: String?,

    @field:SerializedName("is_read")
    var isRead: String?,

    @field:SerializedName("text")
    var text: String?,

    @field:SerializedName("title")
    var title: String?,

    @field:SerializedName("created_at")
    var cretedAt: String?
) : Parcelable {
    /**
     * Writes the seven strings in constructor order; createFromParcel reads them back by position,
     * so both must change together when a field is added or moved.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category)
        parcel.writeString(id)
        parcel.writeString(img)
        parcel.writeString(isRead)
        parcel.writeString(text)
        parcel.writeString(title)
        parcel.writeString(cretedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationModelData> {
        /**
         * Each readString call takes the next value written above, so the argument order alone
         * maps values back to category, id, img and the rest.
         */
        override fun createFromParcel(parcel: Parcel): NotificationModelData {
            return NotificationModelData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<NotificationModelData?> {
            return arrayOfNulls(size)
        }
    }
}
