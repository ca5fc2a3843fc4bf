/*
 * Lists bank accounts to pay into. Each row shows the bank image, the account holder and the
 * account number, and a tap passes both the account and the tapped row view to the Listener.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.utils.Tools
import kotlinx.android.synthetic.main.item_payment_bank.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class PaymentBankAdapter(context: Context,
                         val data: ArrayList<BankPickerModelData>,
                         val listener: Listener) :
    RecyclerView.Adapter<PaymentBankAdapter.ViewHolder>() {

    interface Listener {
        /**
         * itemView is the root view of the tapped row, the same view that received the click.
         */
        fun onBankClicked(data: BankPickerModelData, itemView: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment_bank, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(get: BankPickerModelData) {
            // A missing image string is passed as empty.
            Tools.displayImageFromUrl(itemView.image, null, get.img ?: "")
            itemView.tv_name.text = get.atasNama
            itemView.tv_number.text = get.noRekening
            itemView.onClick {
                listener.onBankClicked(get, itemView)
            }
        }
    }
}
