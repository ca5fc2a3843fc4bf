/*
 * Lists stock entries: each row shows the stock count, SKU, color and size, and passes the photo
 * URL to the image helper. Rows are read from the list given to the constructor. addItem appends
 * to that same list and announces only the new range, so rows already shown are not rebound.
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
import com.pelnorel.model.notif.NotificationModelData
import com.pelnorel.model.stock.StockModel
import com.pelnorel.utils.Tools

class StockAdapter(val context: Context, val data : ArrayList<StockModel.ResultData.Data>) :
    RecyclerView.Adapter<StockAdapter.ViewHolder>() {

    /**
     * Refers to the same ArrayList as data, not a copy, so items appended through product are
     * counted by getItemCount and reached by onBindViewHolder.
     */
    val product = data

    interface Listener{
        fun onItemClicked(data : NotificationModelData, itemView : View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_stock, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bindView(data[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        fun bindView(res:StockModel.ResultData.Data){
            itemView.findViewById<TextView>(R.id.tv_stock).text = res.stock
            itemView.findViewById<TextView>(R.id.tv_code).text = res.sku
            itemView.findViewById<TextView>(R.id.tv_color).text = res.warna
            itemView.findViewById<TextView>(R.id.tv_size).text = res.ukuran
            Tools.displayImageFromUrl(itemView.findViewById<ImageView>(R.id.iv_produk), null, res.foto.toString())
        }
    }

    fun addItem(productNew: ArrayList<StockModel.ResultData.Data>) {
        // The position of the first new row is taken before appending, so with 10 rows and 5 new
        // ones, rows 10 to 14 are announced as inserted.
        val start = itemCount
        product.addAll(productNew)
        notifyItemRangeInserted(start, productNew.size)
    }


}
