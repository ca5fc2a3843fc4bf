/*
 * Lists top members by points. Each row shows a photo, a name and a point label, and a tap goes to
 * the Listener; when the listener is null, taps do nothing.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.home.RangkinModelData
import com.pelnorel.utils.Tools
import kotlinx.android.synthetic.main.item_home_top_member.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class HomeTopMemberAdapter(val context: Context,
                           val data: ArrayList<RangkinModelData>,
                           val listener: Listener?) :
    RecyclerView.Adapter<HomeTopMemberAdapter.ViewHolder>() {

    interface Listener {
        fun onItemClicked(data: RangkinModelData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_top_member, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }

    /**
     * Inner class so that bindView can read the adapter's context and listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(get: RangkinModelData) {
            Tools.displayImageFromUrl(itemView.image, null, get.foto ?: "")
            itemView.tv_name.text = get.nama
            // totalPoint is the argument of R.string.format_point, with "0" used when it is
            // missing.
            itemView.tv_point.text = context.getString(R.string.format_point, get.totalPoint ?: "0")
            itemView.onClick {
                listener?.onItemClicked(get)
            }
        }
    }
}
