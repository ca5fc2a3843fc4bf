/*
 * Suspending action that opens the fragment's image picker options. Its scope and view arguments
 * are not used.
 */
package com.pelnorel.ui.more

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal class ChangePhotoAction(private val fragment: MoreFragment) {
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        fragment.showImagePickerOptions()
    }
}
