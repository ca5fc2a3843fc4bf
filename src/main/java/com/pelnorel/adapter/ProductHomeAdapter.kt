/*
 * Shows home-screen products in a RecyclerView, choosing for each item between a product card and
 * a button card. addItem replaces the whole list and redraws every row. getItemViewType reads the
 * row type from each item's isProduct, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then calls bind through ProductViewHolderInterface. Product cards show image,
 * name and price and open the product detail by slug; button cards open the brand's product list.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.home.HomeOtherModel.Data.Brand.Produk
import com.pelnorel.ui.product.ProductActivity
import com.pelnorel.ui.product.ProductDetailActivity
import com.pelnorel.utils.Tools
import kotlinx.android.synthetic.main.item_home_product.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class ProductHomeAdapter constructor(val context : Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    val product = arrayListOf<Produk>()
    /**
     * Only type 1 gets the product card; every other value, including the 0 used when isProduct is
     * missing, gets the button layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType){
        1 -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_product,parent,false)
            ProductVH(view)
        }

        else -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_product_button,parent,false)
            ButtonVH(view)
        }
    }

    override fun getItemCount(): Int = product.size

    /**
     * Both holder classes extend VH, which implements ProductViewHolderInterface, so this cast
     * holds for every holder this adapter creates.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        (holder as ProductViewHolderInterface).bind(product[pos])
    }

    // isProduct carries the view type as a numeric string; missing means type 0
    override fun getItemViewType(position: Int): Int = Integer.parseInt(product[position].isProduct ?: "0")

    /**
     * Base holder whose bind does nothing; the subclasses call super.bind before filling their own
     * views.
     */
    open inner class VH constructor(itemView: View) : RecyclerView.ViewHolder(itemView), ProductViewHolderInterface {
        override fun bind(res: Produk) {
        }
    }

    inner class ProductVH constructor(itemView: View) : VH(itemView){
        override fun bind(get: Produk) {
            super.bind(get)
            itemView.image.setImageURI("${get.foto}")
            itemView.tv_product.text = get.nama
            // Equal min and max prices, including both null, show a single amount; otherwise
            // price_range_format shows two amounts, and a null side is formatted as "0".
            if(get.minHarga == get.maxHarga)
                itemView.tv_price.text = Tools.toRupiahFormatCustom(get.minHarga ?: "0")
            else
                itemView.tv_price.text = String.format(context.resources.getString(R.string.price_range_format),
                        Tools.toRupiahFormatCustom(get.minHarga ?: "0"),
                        Tools.toRupiahFormatCustom(get.maxHarga ?: "0"))

            // The listener is set again on every bind, so a recycled card opens the slug of the
            // item it currently shows.
            itemView.cardView.onClick {
                context.startActivity<ProductDetailActivity>("slug" to "${get.slug}")
            }
        }
    }

    inner class ButtonVH constructor(itemView: View) : VH(itemView){
        override fun bind(get: Produk) {
            super.bind(get)
            itemView.cardView.onClick {
                // The button row opens the product list for its item's brand, titled with its name.
                context.startActivity<ProductActivity>("from" to ProductActivity.FROM_BRAND, "brandName" to "${get.brand}", "brandSlug" to "${get.slugBrand}")
            }
        }
    }

    /**
     * Clears and then copies, so the adapter keeps its own list and does not share the caller's;
     * notifyDataSetChanged rebinds all rows.
     */
    fun addItem(productNew : ArrayList<Produk>){
        product.clear()
        product.addAll(productNew)
        notifyDataSetChanged()
    }
}
