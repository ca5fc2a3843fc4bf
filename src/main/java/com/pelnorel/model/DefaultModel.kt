/*
 * Carries a response code and message, filled by Gson from the "code" and "msg" keys, and sends it
 * between Android components as a Parcelable whose write and read order must match.
 */
package com.pelnorel.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DefaultModel (
    @SerializedName("code")
    var code: Int?,
    @SerializedName( "msg")
    var msg: String?
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading flag marks whether a code value follows
        val code = this.code
        if (code != null) {
            parcel.writeInt(1)
            parcel.writeInt(code)
        } else {
            parcel.writeInt(0)
        }
            parcel.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DefaultModel> {
        override fun createFromParcel(parcel: Parcel): DefaultModel {
            // Reads mirror writeToParcel: a null code writes only 0, while code 5 writes 1 then 5
            // and reads back as 5; msg always comes last.
            return DefaultModel(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DefaultModel?> {
            return arrayOfNulls(size)
        }
    }
}
