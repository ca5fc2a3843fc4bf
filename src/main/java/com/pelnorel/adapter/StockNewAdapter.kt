/*
 * Lists stock rows grouped by color, each row showing the quantity, size and last update time.
 * Whether a row shows the color heading is decided by comparing it with the previous item in data.
 * The grouping therefore only looks right when rows of the same color sit next to each other.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.stock.StockNewModel

class StockNewAdapter(val context: Context, val data : ArrayList<StockNewModel.Data>) : RecyclerView.Adapter<StockNewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_stock_new, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bindView(data[position], position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(d: StockNewModel.Data, pos : Int) {
            // The color label is shown only on the first row of each run of equal colors
            if(pos == 0){
                itemView.findViewById<TextView>(R.id.tv_color).text = d.warna
                itemView.findViewById<TextView>(R.id.tv_color).visibility = View.VISIBLE
            } else {
                if(d.warna == data[pos-1].warna){
                    itemView.findViewById<TextView>(R.id.tv_color).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_color).text = d.warna
                    itemView.findViewById<TextView>(R.id.tv_color).visibility = View.VISIBLE
                }
            }
            // The quantity is turned into text and filled into the format_qty string resource.
            itemView.findViewById<TextView>(R.id.tv_count).text = context.getString(R.string.format_qty, "${d.stok}")
            itemView.findViewById<TextView>(R.id.tv_size).text = d.ukuran
            itemView.findViewById<TextView>(R.id.tv_update).text = d.lastUpdated
        }

    }

}
