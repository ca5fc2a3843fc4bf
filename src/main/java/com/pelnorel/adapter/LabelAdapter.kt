/*
 * Shows a list of LabelModelData entries in a RecyclerView, one item_label row per entry, and
 * hands row, edit and delete taps back to the Listener given by the caller. onCreateViewHolder
 * inflates a row and onBindViewHolder passes the entry at that position to ViewHolder.bindView,
 * which fills the logo, name, phone and website views and attaches the click handlers. The adapter
 * reads the caller's list directly, so the caller has to notify it after changing that list.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.balysv.materialripple.MaterialRippleLayout
import com.pelnorel.R
import com.pelnorel.model.label.LabelModelData
import com.pelnorel.utils.Tools
import org.jetbrains.anko.sdk27.coroutines.onClick

class LabelAdapter(
    val context: Context,
    val data: ArrayList<LabelModelData>,
    val listener: Listener
) :
    RecyclerView.Adapter<LabelAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_label,
            parent, false
        )
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        holder.bindView(data.get(position))
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bindView(
            data: LabelModelData
        ) {

            // Each view is looked up again on every bind, since the holder keeps no references to
            // its views.
            val image = itemView.findViewById<ImageView>(R.id.image)
            Tools.displayImageFromUrl(image, null, data.logo.toString())

            val name = itemView.findViewById<TextView>(R.id.name)
            name.text = data.toko

            val phone = itemView.findViewById<TextView>(R.id.tv_phone)
            phone.text = data.tlp

            val web = itemView.findViewById<TextView>(R.id.tv_web)
            // A null or empty website shows "-" instead, so an entry with website "" displays "-".
            web.text = if (data.website!="" && data.website!=null) data.website.toString() else "-"

            val layout = itemView.findViewById<MaterialRippleLayout>(R.id.mrl)
            // Each bind replaces the handler, so a tap always reports the entry most recently
            // bound to this row.
            layout.onClick {

                listener.onItemClicked(data)
            }

            val edit = itemView.findViewById<TextView>(R.id.tv_edit)
            edit.onClick {

                listener.onItemChangeClicked(data)
            }

            val delete = itemView.findViewById<TextView>(R.id.tv_delete)
            delete.onClick {

                listener.onItemDeleteClicked(data)
            }

        }

    }

    interface Listener{

        fun onItemClicked(data: LabelModelData)
        fun onItemChangeClicked(data: LabelModelData)
        fun onItemDeleteClicked(data: LabelModelData)


    }
}
