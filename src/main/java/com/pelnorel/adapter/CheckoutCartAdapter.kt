/*
 * Shows a read-only checkout list, where each row gives the SKU with quantity, the line total,
 * colour/size and the image of a CartEntity. Rows have no tap handling, and the price and list
 * cast work as in the cart adapter.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.room.table.CartEntity
import com.pelnorel.utils.Tools

class CheckoutCartAdapter(val context: Context, val datas: List<CartEntity>) :
        RecyclerView.Adapter<CheckoutCartAdapter.ViewHolder>() {

    /**
     * This is a cast, not a copy, so the list passed in must really be an ArrayList.
     */
    var items: ArrayList<CartEntity> = datas as ArrayList<CartEntity>


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_checkout_cart, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(items[position], position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(item: CartEntity, pos: Int) {
            val qty = item.qty
            // For example, "20000" times 2 gives 40000; a price string that is not an integer
            // throws NumberFormatException.
            val totalPrice = Integer.parseInt(item.hargaMember) * item.qty

            itemView.findViewById<TextView>(R.id.tv_qty).text =
                    context.getString(R.string.format_sku_qty, item.sku, "$qty")
            itemView.findViewById<TextView>(R.id.tv_price).text = Tools.toRupiahFormat(totalPrice.toString())
            itemView.findViewById<TextView>(R.id.tv_ukuran_warna).text =
                    context.getString(R.string.format_color_size, item.warna, item.ukuran)
            // A null image URL becomes an empty string before it is handed to
            // Tools.displayImageFromUrl.
            Tools.displayImageFromUrl(itemView.findViewById<ImageView>(R.id.iv_image), null, item.img ?: "")
        }
    }

}
