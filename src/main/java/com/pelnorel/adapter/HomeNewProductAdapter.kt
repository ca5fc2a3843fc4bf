/*
 * Lists new products on the home screen. Each row shows a photo, name, brand and price, and a tap
 * hands that product to the Listener, which decides what follows.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.home.HomeModelNewProduct
import com.pelnorel.utils.Tools
import kotlinx.android.synthetic.main.item_home_new_product.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class HomeNewProductAdapter(context: Context,
                            val data: ArrayList<HomeModelNewProduct.Data>,
                            val listener: Listener) :
    RecyclerView.Adapter<HomeNewProductAdapter.ViewHolder>() {

    interface Listener {
        fun onItemClicked(data: HomeModelNewProduct.Data)
    }

    /**
     * Inflated against the parent but not attached, because RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_new_product, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(get: HomeModelNewProduct.Data) {
            // A missing photo is passed as an empty string.
            Tools.displayImageFromUrl(itemView.image, null, get.foto ?: "")
            itemView.tv_product.text = get.nama
            itemView.tv_brand.text = get.brand
            // Tools.toRupiahFormat takes text, so harga is converted with toString before
            // formatting.
            itemView.tv_price.text = Tools.toRupiahFormat(get.harga.toString())
            itemView.onClick {
                listener.onItemClicked(get)
            }
        }
    }
}
