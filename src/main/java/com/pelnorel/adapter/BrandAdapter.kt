/*
 * Lists brands in a RecyclerView and narrows them by name through its Filter. Rows bind from the
 * shown list, which starts as the full data and is replaced by each filter result. A row tap hands
 * its brand to the Listener.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.brand.BrandModelData
import com.pelnorel.utils.Tools
import kotlinx.android.synthetic.main.item_brand.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class BrandAdapter(context: Context,
                   val data: ArrayList<BrandModelData>,
                   val listener: Listener) :
    RecyclerView.Adapter<BrandAdapter.ViewHolder>(), Filterable {

    interface Listener {
        fun onItemClicked(data: BrandModelData)
    }

    /**
     * Starts as the same list object as data. After filtering it holds a new list, and data itself
     * stays unchanged.
     */
    private var shown: List<BrandModelData> = data

    private val brandFilter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
            // Case-insensitive substring match on the brand name, where a null name counts as
            // empty; a null or empty constraint matches every brand.
            values = data.filter { it.brand.orEmpty().contains(constraint ?: "", true) }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            shown = results.values as List<BrandModelData>
            // The whole list is refreshed because any row may have appeared or gone.
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter = brandFilter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_brand, parent, false))

    override fun getItemCount() = shown.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(shown[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(data: BrandModelData) {
            Tools.displayImageFromUrl(itemView.image, null, data.logo ?: "")
            itemView.tv_brand.text = data.brand
            itemView.onClick {
                listener.onItemClicked(data)
            }
        }
    }
}
