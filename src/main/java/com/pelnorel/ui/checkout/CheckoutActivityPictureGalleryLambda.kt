/*
 * Click handler for a picture-source dialog: closes the dialog given at construction, then asks
 * the checkout activity to pick a gallery image.
 */
package com.pelnorel.ui.checkout

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.coroutines.CoroutineScope

internal class CheckoutActivityPictureGalleryLambda(private val showingDialog: MaterialDialog, private val activity: CheckoutActivity) {
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        showingDialog.dismiss()
        activity.chooseImageFromGallery()
    }
}
