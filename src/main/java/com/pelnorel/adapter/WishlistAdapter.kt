/*
 * Shows wishlist products in a RecyclerView list and passes taps on a row back to the host through
 * Listener. onBindViewHolder looks up the item at the row's position and lets ViewHolder.bindView
 * fill the price, image, SKU, name, priority marker and wishlist icon. addItem appends a page of
 * products to the shared list and reports only the new range, so rows already shown are not
 * rebound.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.product.ProductModelProduct
import com.pelnorel.utils.Tools
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_product_wishlist.view.*

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.sdk27.coroutines.onClick

class WishlistAdapter(
    val context: Context,
    val data: ArrayList<ProductModelProduct>,
    val listener: Listener
) :
    RecyclerView.Adapter<WishlistAdapter.ViewHolder>() {

    // Shares the same list instance as data
    val product: ArrayList<ProductModelProduct> = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_product_wishlist, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.bindView(item)
    }

    fun addItem(productNew: ArrayList<ProductModelProduct>) {
        // The count is read before appending: with 10 items and 5 new ones, rows 10 to 14 are
        // reported as inserted.
        val start = itemCount
        product.addAll(productNew)
        notifyItemRangeInserted(start, productNew.size)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(get: ProductModelProduct) {
            // Equal bounds give a single price; if both are null they are equal and the price
            // shows as formatted "0".
            if (get.minHarga == get.maxHarga) {
                itemView.tv_price.text =
                    Tools.toRupiahFormatCustom(get.minHarga ?: "0")
            } else {
                // A null bound inside a range is shown as "0", for example min null and max
                // "50000" gives a range from 0.
                itemView.tv_price.text =
                    java.lang.String.format(
                        context.resources.getString(R.string.price_range_format),
                        Tools.toRupiahFormatCustom(get.minHarga ?: "0"),
                        Tools.toRupiahFormatCustom(get.maxHarga ?: "0")
                    )
            }

            if (get.foto != "") {
                Tools.displayImageFromUrl(itemView.image, itemView.spin_kit, get.foto.orEmpty())
            } else {
                // A null path loads nothing: Picasso cancels the row's earlier load and clears the image.
                Picasso.get().load(null as String?).into(itemView.image)
                // No image load runs in this branch, so the loading spinner is hidden here.
                itemView.spin_kit.visibility = View.GONE
            }

            itemView.tv_sku.text = get.sku
            itemView.tv_product.text = get.nama

            // A null priority counts as 0, so the marker shows only for exactly 1.
            if ((get.priority ?: 0) == 1) {
                itemView.iv_priority.visibility = View.VISIBLE
            } else {
                itemView.iv_priority.visibility = View.GONE
            }

            // Handlers are set again on every bind, so a recycled row reports its current product.
            itemView.cardView.onClick {
                listener.onWishlistClick(get)
            }
            itemView.bt_wishlist.onClick {
                listener.onWishlistIconClick(get, itemView)
            }
            // A null flag counts as not wishlisted.
            if ((get.isWishlist ?: 0) == 1) {
                itemView.iv_wishlist.imageResource = R.drawable.ic_wishlist_active
            } else {
                itemView.iv_wishlist.imageResource = R.drawable.ic_wishlist
            }
        }
    }

    /**
     * The host implements this: a card tap opens the product, and a wishlist icon tap also
     * receives the row's view.
     */
    interface Listener {
        fun onWishlistClick(data: ProductModelProduct)
        fun onWishlistIconClick(data: ProductModelProduct, v: View)
    }

}
