/*
 * Shows a fixed list of AcademyModel.Data videos as rows, each with a YouTube thumbnail, a title
 * and a tap that opens YoutubeActivity. The caller hands in the list at construction, and the
 * adapter only reads it by position, so item count and binding both follow that same list.
 * AcademyAdapterParent creates one of these for each category row.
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
import kotlinx.android.synthetic.main.item_academy_child.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class AcademyAdapterChild(
        val context:Context,
        val data: ArrayList<AcademyModel.Data>
) :
        RecyclerView.Adapter<AcademyAdapterChild.ViewHolder>() {

    interface Listener {
        fun onItemClicked(data: AcademyModel.Data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.item_academy_child,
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
            // The thumbnail address is built from idYoutube alone, so two entries with the same id
            // show the same image.
            val image = "https://img.youtube.com/vi/"+get.idYoutube+"/maxresdefault.jpg"
            Log.d("IMAGE", image)
            if (image != "")
                Tools.displayImageFromUrl(itemView.image, itemView.spin_kit, image)
            itemView.tv_title.text = get.nama
            // The tap sends only idYoutube, as an intent extra named "youtubeId"; the title is not
            // passed on.
            itemView.onClick {
                context.startActivity<YoutubeActivity>(
                    "youtubeId" to get.idYoutube
                )
            }
        }

    }
}
