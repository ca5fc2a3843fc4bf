/*
 * Acts as the completion callback for one photo in a download sequence. When invoked, it sets the
 * bar to index + 1 and shows, for index 2 with max 10, "3 / 10".
 */
package com.pelnorel.ui.product

import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog

internal class PhotoDownloadProgress(
    private val index: Int,
    private val activity: ProductDetailActivity,
    private val pBar: ProgressBar,
    private val pItem: TextView,
    private val photoList: ArrayList<*>,
    private val dialogDownload: MaterialDialog
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        pBar.progress = index + 1
        pItem.text = "${index + 1} / ${pBar.max}"
    }

}
