/*
 * Shows saved bank accounts in a RecyclerView and passes taps to an optional Listener. There is
 * one item_bank row for each BankModelData entry. Rows read the caller's list when they are bound,
 * so the caller must call the notify methods after changing that list. Each bind fills in the
 * logo, bank name, holder name and account number, and attaches click handlers to the row and to
 * its delete icon.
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
import com.pelnorel.model.bank.BankModelData
import com.pelnorel.utils.Tools
import org.jetbrains.anko.sdk27.coroutines.onClick

class BankAdapter(val context: Context, val data: ArrayList<BankModelData>, val listener: Listener?) : RecyclerView.Adapter<BankAdapter.ViewHolder>() {

    /**
     * Callbacks for the row: a tap on the row sends the whole BankModelData, and a tap on the
     * delete icon sends only its id.
     */
    interface Listener {
        fun onItemClicked(data: BankModelData)
        fun onItemDeleted(bankId: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bank, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        holder.bindView(data[pos])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(data: BankModelData) {

            // A logo other than the empty string is loaded from its URL. An empty logo makes the
            // image INVISIBLE, which keeps its space so the text stays in place.
            if (data.logo != ""){
                Tools.displayImageFromUrl(itemView.findViewById(R.id.image), null, data.logo.toString())
                itemView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.image).visibility = View.INVISIBLE
            }

            itemView.findViewById<TextView>(R.id.bank).text = data.bank
            itemView.findViewById<TextView>(R.id.name).text = data.nama
            itemView.findViewById<TextView>(R.id.number).text = data.rekening

            // Handlers are set again on every bind, so a recycled row reports the entry bound to
            // it now, not the one it showed before.
            itemView.onClick {
                listener?.onItemClicked(data)
            }

            itemView.findViewById<ImageView>(R.id.delete).onClick {
                // When the id is null, "0" is sent instead.
                listener?.onItemDeleted(data.id ?: "0")
            }

        }
    }

}
