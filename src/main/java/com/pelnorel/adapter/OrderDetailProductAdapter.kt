/*
 * Lists the items of an order using one of two row layouts, chosen once for the whole list by the
 * viewType passed to the constructor. A value of 0 gives product rows with quantity, colour and
 * size, an image, and a line total. Any other value gives digital rows with a variant and the unit
 * price. Both holder classes implement UpdateViewHolder, so binding can go through that single
 * interface.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.order.OrderDetailProductModelProduk
import com.pelnorel.utils.Tools
import kotlinx.android.synthetic.main.item_order_detail_digital.view.tv_variant
import kotlinx.android.synthetic.main.item_order_detail_product.view.*

class OrderDetailProductAdapter(val context: Context, val data: ArrayList<OrderDetailProductModelProduk>, val viewType:Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // This is the only type value that selects the product layout; every other value falls through
    // to the digital layout.
    var VIEW_TYPE_PRODUCT = 0


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == VIEW_TYPE_PRODUCT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_detail_product, parent, false)
            holder = ViewHolderProduct(view)
        }else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_detail_digital, parent, false)
            holder = ViewHolderDigital(view)
        }
        return holder
    }

    // Every position reports the same type, so a single list never mixes the two layouts.
    override fun getItemViewType(position: Int): Int = viewType


    override fun getItemCount(): Int = data.size

    // The cast succeeds because onCreateViewHolder only creates the two holder classes below, and
    // both implement UpdateViewHolder.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder as UpdateViewHolder).bindViews(data[position])

    inner class ViewHolderDigital(itemView: View) : RecyclerView.ViewHolder(itemView), UpdateViewHolder {
        override fun bindViews(res: OrderDetailProductModelProduk) {
            // A missing price is shown as 0 rather than left blank.
            val price = res.harga ?: 0
            with(itemView) {
                tv_product.text = res.produk
                tv_variant.text = res.variant
                tv_price.text = Tools.toRupiahFormat(price.toString())
            }
        }
    }
    inner class ViewHolderProduct(itemView: View) : RecyclerView.ViewHolder(itemView), UpdateViewHolder {
        override fun bindViews(res: OrderDetailProductModelProduk) {
            val price = res.harga ?: 0
            val qty = res.qty ?: 0
            // The line total is the unit price times the quantity, so 15000 × 3 gives 45000 before
            // rupiah formatting. A missing price or quantity makes the total 0.
            val totalPrice = price * qty
            with(itemView) {
                tv_product.text = res.produk
                tv_qty.text = this@OrderDetailProductAdapter.context.getString(R.string.format_sku_qty, res.sku, qty.toString())
                tv_price.text = Tools.toRupiahFormat(totalPrice.toString())
                tv_ukuran_warna.text = this@OrderDetailProductAdapter.context.getString(R.string.format_color_size, res.warna, res.ukuran)
                // A missing photo is passed as an empty string, and no loading indicator is given.
                Tools.displayImageFromUrl(image, null, res.foto ?: "")
            }
        }
    }
}
