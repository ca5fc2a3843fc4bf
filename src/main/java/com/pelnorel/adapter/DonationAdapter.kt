/*
 * Lists donation campaigns in a RecyclerView, filling each row with an image, the collected amount
 * and a formatted target. A tap on a row is reported to the Listener. addItem appends campaigns to
 * the same list the adapter reads, then redraws.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.donation.DonationModel
import com.pelnorel.utils.Tools

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_donation.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class DonationAdapter(val context: Context, val data: ArrayList<DonationModel.Data.Res>, val listener: Listener): RecyclerView.Adapter<DonationAdapter.ViewHolder>() {
    /**
     * Refers to the same list object as data, not a copy, so additions made through product change
     * what getItemCount and onBindViewHolder see.
     */
    val product = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_donation, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val get = data[position]
        holder.bindView(get)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bindView(data: DonationModel.Data.Res) {
            // The image loads only when the URL is not an empty string. A null URL still passes
            // this check and is handed over as an empty string.
            if (data.imageUrl != ""){
                Tools.displayImageFromUrl(
                    itemView.image,
                    itemView.spin_kit, data.imageUrl ?: "")
            }
            itemView.onClick {
                listener.onItemClicked(data)
            }

            itemView.terkumpul.text = data.collectAmount

            itemView.target.text = context.getString(R.string.format_target_donation, data.targetAmount.toString())
        }
    }

    fun addItem(productNew: ArrayList<DonationModel.Data.Res>) {
        product.addAll(productNew)
        // Rebinds every row, not only the appended ones.
        notifyDataSetChanged()
    }

    interface Listener {
        fun onItemClicked(data: DonationModel.Data.Res)
    }
}
