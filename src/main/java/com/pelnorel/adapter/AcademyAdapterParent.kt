/*
 * Lists academy categories, each row showing a title and description above a horizontal strip of
 * that category's videos, plus a "more" link. The list starts empty and is filled through addItem,
 * which swaps in the whole list and redraws every row. Each bound row gets its own
 * AcademyAdapterChild over get.videos, and the "more" tap opens AcademyMoreActivity with the title
 * and an id taken from the row position.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.ui.academy.AcademyCategoryModel
import com.pelnorel.ui.academy.AcademyMoreActivity
import kotlinx.android.synthetic.main.item_academy_parent.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class AcademyAdapterParent(
        val context: Context,
        val listener:Listener?
) :
        RecyclerView.Adapter<AcademyAdapterParent.ViewHolder>() {

    /**
     * Public and mutable; edits made directly here are not followed by any notify call.
     */
    val data = ArrayList<AcademyCategoryModel>()

    interface Listener {
        fun onItemClicked(data: AcademyCategoryModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_academy_parent,
                            parent,
                            false
            ))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataChild = data[position]
        holder.bindView(dataChild)
    }

    /**
     * Clears before adding, so passing an empty list leaves the view with no rows.
     */
    fun addItem(dataNew: ArrayList<AcademyCategoryModel>) {
        data.clear()
        data.addAll(dataNew)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        fun bindView(get: AcademyCategoryModel) {
            itemView.tv_category.text = get.title
            itemView.tv_desc.text = get.desc
            itemView.rv_video.apply {
                // A fresh layout manager and child adapter are set on every bind, so a recycled
                // row shows the new category's videos.
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = AcademyAdapterChild(context,get.videos)
            }
            itemView.tv_more.onClick {
                // idKategori is the row position plus one as text, read at tap time: the third
                // row, position 2, sends "3".
                context.startActivity<AcademyMoreActivity>(
                    "title" to get.title,
                    "idKategori" to (position+1).toString()
                )
            }
        }

    }
}
