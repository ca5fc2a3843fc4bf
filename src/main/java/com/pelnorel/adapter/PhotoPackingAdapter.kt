/*
 * Lists an order's packing photos with their dates. Tapping the image and tapping the download
 * button go to separate Listener methods, each receiving that row's photo data.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.order.OrderPhotoPackingModelData
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BDate
import kotlinx.android.synthetic.main.item_photo_packing.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class PhotoPackingAdapter(context: Context,
                          val data: ArrayList<OrderPhotoPackingModelData>,
                          val listener: Listener) :
    RecyclerView.Adapter<PhotoPackingAdapter.ViewHolder>() {

    interface Listener {
        fun onImageClick(data: OrderPhotoPackingModelData)
        fun onImageDownload(data: OrderPhotoPackingModelData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_photo_packing, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(get: OrderPhotoPackingModelData) {
            Tools.displayImageFromUrl(itemView.image, null, get.foto ?: "")
            // A missing date falls back to "1945-01-01", which takes the date-only path of
            // BDate.dateFormatCustom. Text in neither accepted form is shown unchanged.
            itemView.tv_date.text = BDate.dateFormatCustom(get.tanggal ?: "1945-01-01")
            // The listener is set on the image rather than the whole row, so only the image and
            // the button respond to taps.
            itemView.image.onClick {
                listener.onImageClick(get)
            }
            itemView.bt_download.onClick {
                listener.onImageDownload(get)
            }
        }
    }
}
