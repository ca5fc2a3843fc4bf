/*
 * Picasso target that shows a loaded profile photo in the fragment's views. On success it blurs
 * the bitmap into the background view, stores it as profileBitmap, and then sets it on the
 * circular profile view. Failed and starting loads do nothing.
 */
package com.pelnorel.ui.more

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat
import com.pelnorel.R
import com.jackandphantom.blurimage.BlurImage
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import org.jetbrains.anko.backgroundColor

class ProfilePhotoTarget(private val fragment: MoreFragment) : Target {
    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        fragment.activity?.runOnUiThread {
            // A late bitmap is dropped: a detached fragment has no activity, and one that detaches
            // before this runs makes requireActivity throw IllegalStateException.
            try {
                // Each view is updated only if the fragment holds it, so a null bBlur or
                // civProfile just skips that view. On API 23 and newer the blur uses intensity 10,
                // and older versions get the primary colour.
                if (fragment.bBlur != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        BlurImage.with(fragment.requireActivity()).load(
                            bitmap
                        ).intensity(10f)
                            .Async(true)
                            .into(fragment.bBlur)
                    else
                        fragment.bBlur?.backgroundColor = ContextCompat.getColor(fragment.requireActivity(), R.color.colorPrimary)

                }
                // The bitmap is stored even when it is null or no view is present.
                fragment.profileBitmap = bitmap
                if (fragment.civProfile != null) {
                    fragment.civProfile?.setImageBitmap(fragment.profileBitmap)
                }
            } catch (e: IllegalStateException) {
            }
        }
    }

    /**
     * A failed load leaves the current views and profileBitmap unchanged.
     */
    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) { }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) { }
}
