/*
 * Parcelable holder for one image given as a URI, a string or a bitmap, each of which may be null.
 * Fields are written and read in the same order: the URI, then the string, then an int flag,
 * followed by the bitmap only when that flag is nonzero.
 */
package com.pelnorel.utils

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class ImageShow(
        var imageUri: Uri? = null,
        var image: String? = null,
        var imageBitmap: Bitmap? = null
) : Parcelable{
    /**
     * Reads must mirror writeToParcel step for step, because changing the order in either place
     * misreads every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(ImageShow::class.java.classLoader),
            parcel.readString(),
            if (parcel.readInt() != 0) Bitmap.CREATOR.createFromParcel(parcel) else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(imageUri, flags)
        parcel.writeString(image)
        // The flag lets a null bitmap be written as a single 0 instead of bitmap data.
        imageBitmap?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageShow> {
        override fun createFromParcel(parcel: Parcel): ImageShow {
            return ImageShow(parcel)
        }

        override fun newArray(size: Int): Array<ImageShow?> {
            return arrayOfNulls(size)
        }
    }

}
