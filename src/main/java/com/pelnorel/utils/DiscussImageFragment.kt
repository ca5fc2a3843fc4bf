/*
 * A dialog that builds a new discussion message from the image and caption, passes it to the
 * hosting activity and closes; it sends nothing over the network itself.
 */
package com.pelnorel.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.pelnorel.R
import com.pelnorel.model.product_discus.ProductDiscusModel
import com.pelnorel.ui.product_discus.ProductDiscusActivity
import kotlinx.android.synthetic.main.fragment_discuss_image.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Previews the picked image under "photo" with a caption; send hands it to ProductDiscusActivity
 * as a pending message of the member (status "2").
 */
class DiscussImageFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_discuss_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a photo argument no preview is shown, and the message is still built, with a
        // null image.
        val photo = arguments?.getParcelable<ImageShow>("photo")
        photo?.let { iv_image.showImage(it) }
        // The cast means this dialog must be shown from ProductDiscusActivity; any other host
        // throws.
        bt_send.onClick {
            // The timestamp uses the device clock and default time zone, in yyyy-MM-dd HH:mm:ss
            // form.
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            (requireActivity() as ProductDiscusActivity).sendImage(
                ProductDiscusModel.Data.Diskusi(time, "", et_caption.text.toString(), "", "2", true, photo))
            dismiss()
        }
    }
}
