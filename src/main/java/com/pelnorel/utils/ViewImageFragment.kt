/*
 * Fills a full-screen dialog with one image and closes through the dialog controller that the
 * library hands over.
 */
package com.pelnorel.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.pelnorel.R
import com.franmontiel.fullscreendialog.FullScreenDialogContent
import com.franmontiel.fullscreendialog.FullScreenDialogController
import kotlinx.android.synthetic.main.fragment_view_image.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Shows the ImageShow under "picture" full screen; the picked bitmap wins over the Uri, the Uri
 * over the URL.
 */
class ViewImageFragment : Fragment(), FullScreenDialogContent {
    /**
     * Null until onDialogCreated; a close tap before then does nothing.
     */
    private var dialogController: FullScreenDialogController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_view_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no picture argument the view stays empty.
        arguments?.getParcelable<ImageShow>("picture")?.let { iv_image.showImage(it) }
        bt_close.onClick {
            dialogController?.discard()
        }
    }

    override fun onDialogCreated(dialogController: FullScreenDialogController) {
        // Kept so that bt_close can discard the dialog.
        this.dialogController = dialogController
    }
}

/**
 * Also used by DiscussImageFragment; when none of the three is set, an empty string goes to
 * Tools.displayImageFromUrl.
 */
internal fun ImageView.showImage(show: ImageShow) {
    when {
        show.imageBitmap != null -> setImageBitmap(show.imageBitmap)
        show.imageUri != null -> setImageURI(show.imageUri)
        else -> Tools.displayImageFromUrl(this, null, show.image ?: "")
    }
}
