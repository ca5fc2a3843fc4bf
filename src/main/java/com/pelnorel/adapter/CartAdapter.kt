/*
 * Shows cart rows in a RecyclerView, each with the line total, image, name, SKU, quantity and
 * colour/size of a CartEntity. Delete, plus and minus taps go to an optional Listener. The adapter
 * never edits the list itself, so the caller must update the list and notify the adapter for a row
 * to change.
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
import com.squareup.picasso.Picasso

import org.jetbrains.anko.sdk27.coroutines.onClick

class CartAdapter(val context: Context, val datas: List<CartEntity>, val listener: Listener?) :
        RecyclerView.Adapter<CartAdapter.ViewHolder>() {

    /**
     * This casts the list instead of copying it, so the caller must pass an ArrayList or the cast
     * throws, and both sides then share the same list.
     */
    var items: ArrayList<CartEntity> = datas as ArrayList<CartEntity>

    /**
     * These are row callbacks; the listener may be null, and then taps do nothing.
     */
    interface Listener {
        fun onItemDelete(data: CartEntity, pos: Int)
        fun onItemPlus(data: CartEntity)
        fun onItemMinus(data: CartEntity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_cart, parent, false)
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
            // The line total is member price times quantity; the price string must parse as an
            // integer or this throws. For example, "15000" with qty 3 gives 45000, which is then
            // formatted as rupiah.
            val totalPrice = Integer.parseInt(item.hargaMember) * item.qty

            itemView.findViewById<TextView>(R.id.tv_price).text = Tools.toRupiahFormat(totalPrice.toString())
            if (item.img != "") Picasso.get().load(item.img).into(itemView.findViewById<ImageView>(R.id.iv_image))
            itemView.findViewById<TextView>(R.id.tv_name).text = item.nama
            itemView.findViewById<TextView>(R.id.tv_sku).text = item.sku
            itemView.findViewById<TextView>(R.id.tv_qty).text = item.qty.toString()
            itemView.findViewById<TextView>(R.id.tv_variant).text = String.format(context.getString(R.string.format_color_size), item.warna, item.ukuran)
            // The position is captured at bind time, so it is the index the row had when it was
            // last bound.
            itemView.findViewById<ImageView>(R.id.iv_delete).onClick { listener?.onItemDelete(item, pos) }
            itemView.findViewById<ImageView>(R.id.iv_plus).onClick { this@CartAdapter.listener?.onItemPlus(item) }
            // quantity never goes below one
            itemView.findViewById<ImageView>(R.id.iv_minus).onClick { if (item.qty > 1) this@CartAdapter.listener?.onItemMinus(item) }
        }
    }

}
