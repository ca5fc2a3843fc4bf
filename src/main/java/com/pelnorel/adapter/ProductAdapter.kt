/*
 * Shows a list of product cards and handles their clicks and cart additions. Each row shows stock,
 * a price or price range, an image, SKU, name, a priority icon and a promo badge. Tapping the card
 * goes to the Listener. The cart icon checks for a stored token: without one it opens
 * PreLoadActivity, otherwise it opens a variant dialog and saves the chosen variant through
 * CartHelper. addItem appends to the list the adapter reads from and redraws every row.
 */
package com.pelnorel.adapter

import android.content.Context
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.helper.ProductHelper
import com.pelnorel.model.product.ProductModelProduct
import com.pelnorel.room.table.CartEntity
import com.pelnorel.storage.UserPreference
import com.pelnorel.ui.cart.CartHelper
import com.pelnorel.ui.preload.PreLoadActivity
import com.pelnorel.utils.Tools
import com.facebook.drawee.view.SimpleDraweeView
import com.squareup.picasso.Picasso

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class ProductAdapter(
        val context: Context,
        val data: ArrayList<ProductModelProduct>,
        val listener: Listener
) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

    /**
     * This is the same ArrayList object as data, so items added through product are seen by
     * getItemCount and onBindViewHolder.
     */
    val product = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder {
        var vh: ViewHolder? = null
        try {
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false)
            vh = ViewHolder(v)
        } catch (e: OutOfMemoryError) {
        }

        return vh!!
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val get = data[position]
        holder.bindView(get)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(get: ProductModelProduct) {
            // A null stock counts as 0, which hides the label. For example, a stock of 5 shows the
            // format_stock string with "5".
            var stock = get.stock ?: 0;
            if (stock > 0) {
                itemView.findViewById<TextView>(R.id.tv_stock).text = this@ProductAdapter.context.getString(R.string.format_stock,"$stock")
                itemView.findViewById<TextView>(R.id.tv_stock).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_stock).visibility = View.GONE
            }

            // When both prices match, only one price is shown. For example, minHarga "10000" and
            // maxHarga "25000" fill both slots of price_range_format. A null price is sent as "0",
            // and two nulls count as equal.
            if (get.minHarga == get.maxHarga) {
                itemView.findViewById<TextView>(R.id.tv_price).text =
                        Tools.toRupiahFormatCustom(get.minHarga ?: "0")
            }
            else {
                itemView.findViewById<TextView>(R.id.tv_price).text =
                        String.format(this@ProductAdapter.context.getResources().getString(R.string.price_range_format),
                                Tools.toRupiahFormatCustom(get.minHarga ?: "0"),
                                Tools.toRupiahFormatCustom(get.maxHarga ?: "0")
                        )
            }

            // Only an empty string takes the else branch. A null foto passes this test and is
            // shown through orEmpty(), which gives "".
            if (get.foto != "")
            {
                Tools.displayImageFromUrl(itemView.findViewById<SimpleDraweeView>(R.id.image),null,get.foto.orEmpty())
            } else {
                // A null path loads nothing: Picasso cancels the row's earlier load and clears the image.
                Picasso.get().load(null as String?).into(itemView.findViewById<SimpleDraweeView>(R.id.image))
            }
            itemView.findViewById<TextView>(R.id.tv_sku).text = get.sku
            itemView.findViewById<TextView>(R.id.tv_product).text = get.nama
            // A null priority counts as 0, and only the value 1 shows the icon.
            val priority = get.priority ?: 0
            if (priority == 1) {
                itemView.findViewById<ImageView>(R.id.iv_priority).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_priority).visibility = View.GONE
            }
            // Each bind sets a new handler that holds this row's item, so a recycled view never
            // reports the item it showed before.
            itemView.findViewById<CardView>(R.id.cardView).onClick {
                listener.onItemClicked(get)
            }

            // Users without a token are sent to the preload screen instead of adding to the cart
            itemView.findViewById<ImageView>(R.id.add_cart).onClick {
                // The token is read when the icon is clicked, not when the row is bound, so a
                // login made after binding is picked up.
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
                val userPreference = UserPreference(sharedPref)

                if (userPreference.token == null) {
                    context.startActivity<PreLoadActivity>()
                } else {
                    // If variant or its data is null, the click does nothing.
                    get.variant?.data?.let {
                        // The callback gets the matched variant, the chosen warna and a total, and
                        // these fill the cart row.
                        ProductHelper(context).checkoutDialog(it) {
                            dataMatched,warna,total ->
                            val idVariant = dataMatched.idVariant.toString()
                            val hargaJual = dataMatched.hargaJual.toString()
                            val hargaMember = dataMatched.hargaMember.toString()
                            val productName = get.nama.toString()
                            val productSku = get.sku.toString()
                            val ukuranNama = dataMatched.nama.toString()
                            val productFoto = get.foto.toString()
                            // A null berat becomes a weight of 0.
                            val berat = dataMatched.berat?.toInt() ?: 0
                            val cartEntity = CartEntity(
                                null,
                                idVariant,
                                hargaJual,
                                hargaMember,
                                productName,
                                productSku,
                                warna,
                                ukuranNama,
                                productFoto,
                                total,
                                berat
                            )
                            CartHelper(context, cartEntity).addCart()
                        }
                    }
                }
            }

            var tvPromo = itemView.findViewById<TextView>(R.id.tv_promo)
            // The badge is made visible before the when, because a recycled row may still be
            // hidden from an else case bound earlier.
            tvPromo.visibility = View.VISIBLE

            // Values 1 to 4 each set a text and a background. Any other value, including null,
            // hides the badge.
            when (get.statusPromo) {
                1 -> {
                    tvPromo.text = tvPromo.context.getString(R.string.priority)
                    tvPromo.background = ContextCompat.getDrawable(tvPromo.context, R.drawable.bg_success_radius)
                }
                2 -> {
                    tvPromo.text = tvPromo.context.getString(R.string.promo)
                    tvPromo.background = ContextCompat.getDrawable(tvPromo.context, R.drawable.bg_info_radius)
                }
                3 -> {
                    tvPromo.text = tvPromo.context.getString(R.string.flash_sale)
                    tvPromo.background = ContextCompat.getDrawable(tvPromo.context, R.drawable.bg_primary_radius)
                }
                4 -> {
                    tvPromo.text = tvPromo.context.getString(R.string.stock_kosong)
                    tvPromo.background = ContextCompat.getDrawable(tvPromo.context, R.drawable.bg_danger_radius)
                }
                else -> {
                    tvPromo.visibility = View.GONE
                }
            }
        }
    }

    interface Listener {
        fun onItemClicked(data: ProductModelProduct)
    }

    /**
     * notifyDataSetChanged rebinds every row, even when productNew is empty.
     */
    fun addItem(productNew: ArrayList<ProductModelProduct>) {
        product.addAll(productNew)
        notifyDataSetChanged()
    }
}
