/*
 * Shows a PhotoViewFragment over the activity's content view. The first call builds the fragment
 * with the photo list and title as arguments, replaces android.R.id.content with it and adds that
 * to the back stack. Later calls reuse the same instance through its show method, so the arguments
 * from the first call stay in effect.
 */
package com.pelnorel.utils

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.pelnorel.ui.photoview.PhotoViewFragment
import java.util.ArrayList

class ImageViewHelper(val activity: Activity) {
    var dialog: PhotoViewFragment? = null


    fun show(fm: FragmentManager, title: String, imgArray: ArrayList<String>) {
        // An IllegalStateException, such as one from committing after the state is saved, is
        // swallowed, so nothing is shown.
        try {
            if (dialog == null) {
                val ft: FragmentTransaction
                val b = Bundle()
                b.putStringArrayList("photo", imgArray)
                b.putString("title", title)
                dialog = PhotoViewFragment()
                dialog?.arguments = b
                ft = fm.beginTransaction()
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                ft.replace(android.R.id.content, dialog as Fragment).addToBackStack("photo").commit()
            } else {
                val ft: FragmentTransaction = fm.beginTransaction()
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                dialog?.show(ft, "photo")
            }
        } catch (e: IllegalStateException) {
            /** no-op */
        }
    }
}
