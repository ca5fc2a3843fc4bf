/*
 * On each change it closes the photo dialog, shows the fragment's selected image as the profile
 * picture and as the background, and clears the fragment's image field. The Boolean's value is
 * never read, so any emission, whether true, false or null, triggers the same update.
 */
package com.pelnorel.ui.more

import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.pelnorel.R
import com.pelnorel.utils.SquereImageViewWidth
import com.jackandphantom.blurimage.BlurImage
import com.mikhaellopez.circularimageview.CircularImageView
import org.jetbrains.anko.backgroundColor

internal class ProfileImageObserver<T>(private val fragment: MoreFragment) : Observer<Boolean> {
    override fun onChanged(b: Boolean?) {
        fragment.changePhotoMDialog?.dismiss()
        // On API 23 and newer the background is a blurred copy of the selected image at intensity
        // 10. Older versions get the primary colour instead.
        fragment.requireActivity().runOnUiThread {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                BlurImage.with(fragment.requireActivity()).load(
                        fragment.selectedImage
                ).intensity(10f)
                        .Async(true)
                        .into(fragment.view!!.findViewById<SquereImageViewWidth>(R.id.iv_background))
            else
                fragment.view!!.findViewById<SquereImageViewWidth>(R.id.iv_background).backgroundColor = ContextCompat.getColor(fragment.requireActivity(), R.color.colorPrimary)


        }
        // view!! throws if the fragment's view is gone when the event arrives.
        fragment.view!!.findViewById<CircularImageView>(R.id.civ_profile).setImageBitmap(fragment.selectedImage)
        fragment.image = null
    }
}
