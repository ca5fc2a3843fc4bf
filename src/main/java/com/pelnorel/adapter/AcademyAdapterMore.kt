/*
 * Renders AcademyModel.Data videos with the item_academy_more layout, binding a YouTube thumbnail,
 * the title and a tap that opens YoutubeActivity. The list is supplied once at construction and
 * only read by position, so item count and binding follow it directly. Row behaviour matches
 * AcademyAdapterChild; only the inflated layout differs.
 */
package com.pelnorel.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.academy.AcademyModel
import com.pelnorel.ui.youtube.YoutubeActivity
import com.pelnorel.utils.Tools
import kotlinx.android.synthetic.main.item_academy_more.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class AcademyAdapterMore(
        val context:Context,
        val data: ArrayList<AcademyModel.Data>
) :
        RecyclerView.Adapter<AcademyAdapterMore.ViewHolder>() {

    interface Listener {
        fun onItemClicked(data: AcademyModel.Data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.item_academy_more,
                        parent,
                        false
                )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataChild = data[position]
        holder.bindView(dataChild)
    }

    inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        fun bindView(get: AcademyModel.Data) {
            // The image address depends only on idYoutube, so a loading spinner and thumbnail are
            // shown for every row bound.
            val image = "https://img.youtube.com/vi/"+get.idYoutube+"/maxresdefault.jpg"
            Log.d("IMAGE", image)
            if (image != "")
                Tools.displayImageFromUrl(itemView.image, itemView.spin_kit, image)
            itemView.tv_title.text = get.nama
            // Opens YoutubeActivity with idYoutube under the extra key "youtubeId"; nothing else
            // about the video is sent.
            itemView.onClick {
                context.startActivity<YoutubeActivity>(
                        "youtubeId" to get.idYoutube
                )
            }
        }

    }
}
