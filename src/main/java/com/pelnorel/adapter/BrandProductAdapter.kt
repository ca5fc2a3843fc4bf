/*
 * Shows a brand's products in a RecyclerView. Each row binds a photo, a name and a price text, and
 * a tap opens ProductDetailActivity with the product's slug under the extra key "slug".
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.product.ProductModelProduct
import com.pelnorel.ui.product.ProductDetailActivity
import com.pelnorel.utils.Tools
import kotlinx.android.synthetic.main.item_brand_product.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class BrandProductAdapter(val context: Context, val data: ArrayList<ProductModelProduct>) :
    RecyclerView.Adapter<BrandProductAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_brand_product, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(get: ProductModelProduct) {
            Tools.displayImageFromUrl(itemView.image, null, get.foto ?: "")
            itemView.tv_product.text = get.nama
            // Equal bounds, including both null, show a single price. Otherwise both bounds fill
            // R.string.price_range_format, for example min "50000" and max "75000" as its two
            // arguments. A missing bound is formatted as "0".
            if (get.minHarga == get.maxHarga) {
                itemView.tv_price.text = Tools.toRupiahFormatCustom(get.minHarga ?: "0")
            } else {
                itemView.tv_price.text = context.getString(R.string.price_range_format,
                    Tools.toRupiahFormatCustom(get.minHarga ?: "0"),
                    Tools.toRupiahFormatCustom(get.maxHarga ?: "0"))
            }
            itemView.onClick {
                // The slug extra is null when the product has no slug.
                context.startActivity<ProductDetailActivity>("slug" to get.slug)
            }
        }
    }
}
