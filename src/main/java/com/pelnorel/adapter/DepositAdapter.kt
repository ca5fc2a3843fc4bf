/*
 * Shows deposit history in a RecyclerView. getItemViewType picks a row kind for each item,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder hands the item to that
 * holder's bind. The view type and the holder class must stay in step, because binding chooses its
 * branch from the holder's class and casts the item for the second kind. getDate and getTime split
 * one timestamp string into a date text and a clock text.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.deposit.DepositModelPembayaran
import com.pelnorel.model.deposit.HistoryDepositModelResult

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class DepositAdapter(val context: Context, val listener: Listener?, val items: ArrayList<HistoryDepositModelResult>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type codes returned by getItemViewType and matched again in onCreateViewHolder, so both
     * places must use the same values.
     */
    private val ITEM_TYPE_HISTORY = 1
    private val ITEM_TYPE_TOPUP_WITHDRAW = 2

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = when(items[position]){
        is HistoryDepositModelResult -> ITEM_TYPE_HISTORY
        else -> ITEM_TYPE_TOPUP_WITHDRAW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return  when(viewType){
            ITEM_TYPE_HISTORY -> HistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_deposit_history, parent, false))
            else -> TopUpWithDrawViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_topup_history, parent, false))

        }

    }

    /**
     * Dispatches on the holder's class rather than on the item, so the holder made for a view type
     * decides which bind runs. The else branch casts both the holder and the item, and a mismatch
     * of either throws ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val result = items[position]
        when(viewHolder){
            is HistoryViewHolder -> viewHolder.bind(result)
            else -> (viewHolder as TopUpWithDrawViewHolder).bind(result as DepositModelPembayaran)
        }
    }

    private class HistoryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(get: HistoryDepositModelResult){
        }

    }


    private class TopUpWithDrawViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(get: DepositModelPembayaran){
        }

    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into day/month/year with two-digit day and month. A
     * ParseException is caught and printed, leaving date null, which gives an empty text.
     */
    fun getDate(time:String):String{
        val sdf =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = null
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val new_sdf = SimpleDateFormat("dd/MM/yyyy")

        return if (date == null) "" else new_sdf.format(date)
    }

    /**
     * Parses the same way as getDate but keeps only the 24-hour clock, so a value ending in
     * 14:07:09 gives 14:07. Both formats use the device's default locale and time zone, so the
     * hour is not shifted, and input that fails to parse gives an empty text.
     */
    fun getTime(time:String):String{
        val sdf =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = null
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val new_sdf = SimpleDateFormat("HH:mm")

        return if (date == null) "" else new_sdf.format(date)
    }

    interface Listener{
        fun onConfirmPaymentClick(data: DepositModelPembayaran)
        fun onTopUpWithDrawClicked(data: DepositModelPembayaran)

    }
}
