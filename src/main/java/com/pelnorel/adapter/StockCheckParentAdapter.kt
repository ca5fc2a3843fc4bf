/*
 * Lists the colors of a stock check, each row showing its color name above a nested vertical list
 * of that color's sizes. Binding a row hands the color's stok list to a new
 * StockCheckChildAdapter, so the outer and inner lists work on the same model objects.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.stock.StockCheckModel

class StockCheckParentAdapter(val context: Context, val data : ArrayList<StockCheckModel.Result>) : RecyclerView.Adapter<StockCheckParentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_stock_parent, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bindView(data[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(data: StockCheckModel.Result) {
            itemView.findViewById<TextView>(R.id.tv_color).text = data.warna
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            // When stok is null, let yields null and also still runs, so the adapter is set to
            // null and a recycled row drops the sizes of the color it showed before.
            data.stok?.let { StockCheckChildAdapter(recyclerView.context, it) }.also {
                recyclerView.adapter = it
            }
        }

    }

}
