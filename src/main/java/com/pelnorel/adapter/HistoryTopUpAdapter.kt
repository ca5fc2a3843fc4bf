/*
 * Shows deposit records as top-up or withdrawal rows, grouped under day headers. The owner assigns
 * items, then addItem appends records and clear empties the list, and each change rebinds the
 * whole list. onBindViewHolder passes each record and its position to ViewHolder.bindView, which
 * compares its day with the previous record's day through getDate and formats the hour through
 * getTime. Rows with totalTransfer are top-ups whose pending status shows a confirm button wired
 * to Listener; rows with only tarikDana are withdrawals without it.
 */
package com.pelnorel.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.deposit.DepositModelPembayaran
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.item_topup_history.view.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

class HistoryTopUpAdapter(val mContext: Context, val listener: Listener) : RecyclerView.Adapter<HistoryTopUpAdapter.ViewHolder>() {

    /**
     * Callbacks for row actions; the shown code calls only onConfirmPaymentClick, from the confirm
     * button of a top-up row with status 1.
     */
    interface Listener {
        fun onConfirmPaymentClick(data: DepositModelPembayaran)
        fun onTopUpWithDrawClicked(data: DepositModelPembayaran)
    }

    /**
     * Stays null until the owner assigns a list; while it is null, getItemCount reports 0 and
     * addItem and clear leave it null.
     */
    var items: ArrayList<DepositModelPembayaran>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_topup_history, parent, false))
    }

    override fun getItemCount(): Int {
        if(items ==null)return 0
        return items!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val get = items!![position]
        holder.bindView(get,position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindView(get: DepositModelPembayaran, pos: Int) {
            // A day header appears on the first row and on any row whose day differs from the row
            // above, e.g. two records on 01/02/2020 share one header; two unparseable dates both
            // give "" and so also hide the header.
            if(pos ==0){
                itemView.tv_date.visibility = View.VISIBLE
                itemView.tv_date.text = getDate(get.tanggal.toString())
            }else{
                if(getDate(get.tanggal.toString()) == getDate(items!![pos - 1].tanggal.toString())){
                    itemView.tv_date.visibility = View.GONE
                }else{
                    itemView.tv_date.visibility = View.VISIBLE
                    itemView.tv_date.text = getDate(get.tanggal.toString())
                }
            }
            Tools.displayImageFromUrl(itemView.iv_bank, null, get.logo.toString())
            itemView.tv_account_name.text = get.atasNama.toString()
            itemView.tv_account_number.text = get.rekening.toString()
            itemView.tv_hour.text = getTime(get.tanggal.toString())
            // A record with both totalTransfer and tarikDana renders as a top-up; a record with
            // neither leaves the total, status and button as the recycled view last showed them.
            if(get.totalTransfer!=null){
                itemView.tv_total.text = HtmlCompat.fromHtml(mContext.getString(R.string.deposit_credit, BMoney.toRupiah(get.totalTransfer?:"0")), HtmlCompat.FROM_HTML_MODE_LEGACY)
                // Status is 1-based into the string and colour arrays, so status 1 reads index 0;
                // a null status falls back to 1.
                itemView.status.text = mContext.resources.getStringArray(R.array.topup_status)[(get.status?:1)-1]
                itemView.status.textColor = Color.parseColor(mContext.resources.getStringArray(R.array.topup_status_color)[(get.status?:1)-1])

                when(get.status){
                    1 ->{
                        itemView.bt_confirm.visibility = View.VISIBLE
                        // The handler is attached again on every bind, replacing the one from the
                        // record this view showed before, so the callback gets the current item.
                        itemView.bt_confirm.onClick { listener.onConfirmPaymentClick(data = get) }
                    }
                    else ->{
                        itemView.bt_confirm.visibility = View.GONE
                    }
                }

            }else if(get.tarikDana!=null){
                itemView.tv_total.text = HtmlCompat.fromHtml(mContext.getString(R.string.deposit_debit, BMoney.toRupiah(get.tarikDana?:"0")), HtmlCompat.FROM_HTML_MODE_LEGACY)
                itemView.status.text = mContext.resources.getStringArray(R.array.withdraw_status)[(get.status?:1)-1]
                itemView.status.textColor = Color.parseColor(mContext.resources.getStringArray(R.array.withdraw_status_color)[(get.status?:1)-1])
                itemView.bt_confirm.visibility = View.GONE
            }
        }
    }

    /**
     * Expects input like "yyyy-MM-dd HH:mm:ss" and returns only the day as dd/MM/yyyy, or an
     * empty text when the date is missing or does not parse.
     */
    fun getDate(time: String): String {
        var date : Date? = null
        try {
            date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val sdf = SimpleDateFormat("dd/MM/yyyy")
        return if (date == null) "" else sdf.format(date)
    }

    /**
     * Same input format as getDate, but returns only hours and minutes; empty as in getDate.
     */
    fun getTime(time: String): String{
        var date : Date? = null
        try {
            date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val sdf = SimpleDateFormat("HH:mm")
        return if (date == null) "" else sdf.format(date)
    }

    /**
     * Appends to the current list rather than replacing it.
     */
    fun addItem(itemsNew: ArrayList<DepositModelPembayaran>){
        items?.addAll(itemsNew)
        notifyDataSetChanged()
    }

    fun clear(){
        items?.clear()
        notifyDataSetChanged()
    }
}
