/*
 * Picasso target that fills the fragment's iv_blur image on the UI thread once a banner bitmap
 * loads. On API 23 and up it uses a blurred copy at intensity 20, loaded asynchronously; below
 * that it sets the primary colour as the background. The failure and placeholder callbacks do
 * nothing.
 */
package com.pelnorel.ui.home

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.pelnorel.R
import com.jackandphantom.blurimage.BlurImage
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

@Suppress("DEPRECATION")
internal class BlurBannerTarget(private val fragment: HomeFragment) : Target {

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        // requireActivity and requireView throw IllegalStateException when the fragment is
        // detached or has no view.
        fragment.requireActivity().runOnUiThread {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BlurImage.with(fragment.requireActivity()).load(bitmap).intensity(20F)
                        .Async(true).into(fragment.requireView().findViewById<ImageView>(R.id.iv_blur))
            } else {
                if (fragment.requireView().findViewById<ImageView>(R.id.iv_blur) != null) {
                    fragment.requireView().findViewById<ImageView>(R.id.iv_blur).setBackgroundColor(ContextCompat.getColor(
                            fragment.requireActivity(), R.color.colorPrimary))
                }
            }
        }
    }
}
