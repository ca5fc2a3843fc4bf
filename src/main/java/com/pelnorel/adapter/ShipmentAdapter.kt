/*
 * Lists ShipmentAdapterModel entries in a RecyclerView, and each row shows a shipment's logo, est,
 * service and ongkir. Rows are grouped under a title that reads cashless when type is 1 and
 * reguler otherwise. A title appears only where a row's type differs from the previous row's type,
 * so rows of equal type must sit next to each other in data. Row taps go to the optional Listener.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.shipment.ShipmentAdapterModel
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney
import kotlinx.android.synthetic.main.item_shippment.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class ShipmentAdapter(val context: Context, val data: ArrayList<ShipmentAdapterModel>,
                      val listener : Listener?) : RecyclerView.Adapter<ShipmentAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): ViewHolder {
    return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_shippment,parent,false))
    }

    override fun getItemCount(): Int {
    return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        data.get(pos).let {
            holder.bindView(it,pos)
        }
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView){
        /**
         * For example, types [1,1,2] show the cashless title on row 0, hide it on row 1 and show
         * reguler on row 2. The pos-1 lookup relies on pos being the index into data.
         */
        fun bindView(d : ShipmentAdapterModel,pos: Int){
            // Show the section title only on the first item of each shipment type
            if (pos==0){
                itemView.title.text = if (d.type==1) {
                    itemView.title.context.getString(R.string.cashless)
                } else {
                    itemView.title.context.getString(R.string.reguler)
                }
                itemView.title.visibility = View.VISIBLE
            }else{
                if (d.type==data.get(pos-1).type){
                    // The title is hidden explicitly because a recycled view may still show it
                    // from an earlier binding that displayed a title.
                    itemView.title.visibility = View.GONE
                }else{
                    itemView.title.text = if (d.type==1) {
                        itemView.title.context.getString(R.string.cashless)
                    } else {
                        itemView.title.context.getString(R.string.reguler)
                    }
                    itemView.title.visibility = View.VISIBLE
                }
            }

            Tools.displayImageFromUrl(itemView.image,null,"${d.shipment.logo}")
            itemView.tv_est.text = context.getString(R.string.est_format,"${d.shipment.est}")
            itemView.tv_courier.text = d.shipment.service
            itemView.tv_price.text = BMoney.toRupiah("${d.shipment.ongkir}")

            // With a null listener, tapping the row does nothing.
            itemView.mrl.onClick {
                listener?.onItemClicked(d)
            }
        }
    }

    interface Listener{
        fun onItemClicked(data: ShipmentAdapterModel)
    }
}
