/*
 * Lists the per-size stock rows for one color, each showing the last update time, the size and the
 * quantity in pieces. StockCheckParentAdapter creates one of these for each color row it binds.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.stock.StockCheckModel

class StockCheckChildAdapter(val context: Context, val data : ArrayList<StockCheckModel.Result.Stok>) : RecyclerView.Adapter<StockCheckChildAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_stock_child, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bindView(data[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(data: StockCheckModel.Result.Stok) {
            itemView.findViewById<TextView>(R.id.tv_date).text = data.lastUpdated
            itemView.findViewById<TextView>(R.id.tv_size).text = data.ukuran
            // A missing stok is shown as zero, so null gives "0 Pcs" while 12 gives "12 Pcs".
            itemView.findViewById<TextView>(R.id.tv_stock).text = "${data.stok ?: 0} Pcs"
        }

    }

}
