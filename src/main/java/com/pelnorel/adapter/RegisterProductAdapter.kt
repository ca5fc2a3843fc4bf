/*
 * Binds a list of RegisterProductModelVariantData to RecyclerView rows inflated from
 * item_product_digital. Each row shows the entry's nama and shows its harga twice. Tapping the
 * row's select button passes that entry to the Listener given at construction, so the caller
 * decides what selection does.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.product.RegisterProductModelVariantData
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney
import kotlinx.android.synthetic.main.item_product_digital.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class RegisterProductAdapter(val context: Context, val data: ArrayList<RegisterProductModelVariantData>, val listener : Listener) : RecyclerView.Adapter<RegisterProductAdapter.ViewHolder> (){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
     return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_digital,parent,false))
    }

    override fun getItemCount(): Int {
    return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data.get(position).let {
            holder.bindView(it)
        }
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView){
        fun bindView(item : RegisterProductModelVariantData){
        itemView.tv_name.text = item.nama
        // A null harga is shown as "0". Both price views read the same value and differ only in
        // the formatter applied.
        itemView.tv_real_price.text = BMoney.toRupiah(item.harga?:"0")
        itemView.tv_price.text = Tools.toRupiahFormatCustom(item.harga?:"0")
        // The handler is set again on every bind, so a recycled row reports the item it was last
        // bound to.
        itemView.btn_select.onClick {
            listener.onItemClicked(item)
        }

        }
    }

    interface Listener{
        fun onItemClicked(data : RegisterProductModelVariantData)
    }
}
