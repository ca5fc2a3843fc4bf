/*
 * Lists digital products in a RecyclerView, using one layout for every row. onBindViewHolder
 * passes the item at each position to ViewHolder.bindView, which fills the row's views from it and
 * wires the select button. Pressing that button hands the shown product to the Listener given at
 * construction.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.product.ProductDigitalModelData
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_product_digital.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class DigitalProductAdapter(val context: Context, val data: ArrayList<ProductDigitalModelData>, val listener: Listener) :
    RecyclerView.Adapter<DigitalProductAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product_digital, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(get: ProductDigitalModelData) {
            itemView.tv_name.text = get.variant
            // A null harga is shown as zero. The same price goes through two formatters: BMoney
            // fills the real-price field and Tools fills the price field.
            itemView.tv_real_price.text = BMoney.toRupiah(get.harga ?: "0")
            itemView.tv_price.text = Tools.toRupiahFormatCustom(get.harga ?: "0")

            // Registered on every bind, replacing the earlier handler, so a recycled row reports
            // the item it currently shows.
            itemView.btn_select.onClick {
                listener.onItemClicked(get)
            }

        }
    }

    /**
     * Implemented by the caller to receive the product whose select button was tapped.
     */
    interface Listener {
        fun onItemClicked(data: ProductDigitalModelData)
    }
}
