/*
 * Binds deposit history rows to a RecyclerView in one of two modes fixed at construction: ledger
 * entries with a running balance, or top-up and withdrawal requests with bank details and a
 * status. Callers fill the list for that mode through the add methods, which append and then
 * redraw. Binding reads each item and the one before it to decide whether to show a day header.
 * getDate and getTime split each item's timestamp into the header day and the row time, and a tap
 * on confirm is passed to the Listener.
 */
package com.pelnorel.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.deposit.DepositModelPembayaran
import com.pelnorel.model.deposit.HistoryDepositModelResult
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.item_deposit_history.view.*
import kotlinx.android.synthetic.main.item_topup_history.view.bt_confirm
import kotlinx.android.synthetic.main.item_topup_history.view.iv_bank
import kotlinx.android.synthetic.main.item_topup_history.view.status
import kotlinx.android.synthetic.main.item_topup_history.view.tv_account_name
import kotlinx.android.synthetic.main.item_topup_history.view.tv_account_number
import kotlinx.android.synthetic.main.item_topup_history.view.tv_total
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * holderType sets the mode for every row; listener may be null, and then confirm taps do nothing
 * because the call goes through a safe call.
 */
class HistoryDepositAdapter(val mContext: Context, val holderType: Int, val listener: Listener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The holderType value that selects ledger rows; any other value selects the top-up and
     * withdrawal layout and list.
     */
    private val ITEM_TYPE_HISTORY = 1

    /**
     * Read only when holderType equals ITEM_TYPE_HISTORY.
     */
    var itemsHistory = ArrayList<HistoryDepositModelResult>()
    /**
     * Read for any holderType other than ITEM_TYPE_HISTORY.
     */
    var itemsTopUpWithDraw = ArrayList<DepositModelPembayaran>()

    /**
     * Every row reports the same type, so onCreateViewHolder inflates one layout for this mode and
     * the casts in onBindViewHolder match it.
     */
    override fun getItemViewType(position: Int) = holderType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_TYPE_HISTORY) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_deposit_history, parent, false)
            HistoryViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_topup_history, parent, false)
            TopUpWithDrawViewHolder(v)
        }
    }

    override fun getItemCount() = if (holderType == ITEM_TYPE_HISTORY) itemsHistory.size else
        itemsTopUpWithDraw.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (holderType == ITEM_TYPE_HISTORY) {
            val get = itemsHistory[position]
            (viewHolder as HistoryViewHolder).bind(get, position)
        } else {

            val get = itemsTopUpWithDraw[position]
            (viewHolder as TopUpWithDrawViewHolder).bind(get, position)

        }
    }

    /**
     * Inner so bind can read the outer list for the previous item and call getDate and getTime.
     */
    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(get: HistoryDepositModelResult, pos: Int) {


            // A day header shows on the first row and wherever the day differs from the row above,
            // so neighbouring rows of one day share one header. For example, entries at 09:00 and
            // 14:00 on one day and an entry on the next day give headers on rows 0 and 2 only.
            if (pos == 0) {
                itemView.tv_date.visibility = View.VISIBLE
                itemView.tv_date.text = getDate(get.tanggal.toString())
            } else {
                if (getDate(get.tanggal.toString())
                    != getDate(itemsHistory[pos - 1].tanggal.toString())) {
                    itemView.tv_date.visibility = View.VISIBLE
                    itemView.tv_date.text = getDate(get.tanggal.toString())
                } else {
                    // Set explicitly because a recycled view may still show the header it had for
                    // an earlier row.
                    itemView.tv_date.visibility = View.GONE
                }
            }

            itemView.tv_hour.text = getTime(get.tanggal.toString())
            itemView.tv_note.text = get.keterangan
            // A null balance or amount is formatted as "0" instead of being passed to BMoney as
            // null.
            itemView.tv_saldo.text = BMoney.toRupiah(get.saldo ?: "0")
            // A debit other than "0" uses the debit string; a debit of exactly "0" means the entry
            // is a credit and shows kredit. Both strings carry markup that fromHtml renders.
            itemView.tv_nominal.text = if (get.debit.toString() != "0") {
                HtmlCompat.fromHtml(mContext.getString(
                    R.string.deposit_debit,
                    BMoney.toRupiah(get.debit?: "0")),
                    HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                HtmlCompat.fromHtml(mContext.getString(
                    R.string.deposit_credit,
                    BMoney.toRupiah(get.kredit?: "0")),
                    HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
    }

    inner class TopUpWithDrawViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(get: DepositModelPembayaran, pos: Int) {

            if (pos == 0) {
                itemView.tv_date.visibility = View.VISIBLE
                itemView.tv_date.text = getDate(get.tanggal.toString())
            } else {
                if (getDate(get.tanggal.toString())
                    != getDate(itemsTopUpWithDraw[pos - 1].tanggal.toString())) {
                    itemView.tv_date.visibility = View.VISIBLE
                    itemView.tv_date.text = getDate(get.tanggal.toString())
                } else {
                    itemView.tv_date.visibility = View.GONE
                }
            }


            Tools.displayImageFromUrl(itemView.iv_bank, null, get.logo.toString())

            itemView.tv_account_name.text = get.atasNama.toString()
            itemView.tv_account_number.text = get.rekening.toString()
            itemView.tv_hour.text = getTime(get.tanggal.toString())

            // A non-null totalTransfer marks a top-up; otherwise a non-null tarikDana marks a
            // withdrawal.
            if (get.totalTransfer != null) {
                itemView.tv_total.text =
                    HtmlCompat.fromHtml(mContext.getString(
                        R.string.deposit_credit,
                        BMoney.toRupiah(get.totalTransfer ?: "0")),
                        HtmlCompat.FROM_HTML_MODE_LEGACY)

                // a missing status is shown as the first entry
                itemView.status.text = mContext.resources.getStringArray(R.array.topup_status)[(get.status ?: 1) - 1]
                // Status indexes both arrays from one: status 1 reads entry 0 of the text and
                // colour arrays, and status 2 reads entry 1. Each colour array must line up with
                // its text array and hold strings that Color.parseColor accepts.
                itemView.status.setTextColor(
                    Color.parseColor((mContext.resources.getStringArray(R.array.topup_status_color))[(get.status ?: 1) - 1]))

                // Only status 1 offers confirmation. The click handler is set again on each bind,
                // so it reports the item now in this recycled row.
                if (get.status == 1) {
                    itemView.bt_confirm.visibility = View.VISIBLE
                    itemView.bt_confirm.onClick {
                        listener?.onConfirmPaymentClick(get)
                    }
                } else
                    itemView.bt_confirm.visibility = View.GONE
            } else {
                if (get.tarikDana != null) {
                    itemView.tv_total.text =
                        HtmlCompat.fromHtml(mContext.getString(
                            R.string.deposit_debit,
                            BMoney.toRupiah(get.tarikDana ?: "0")),
                            HtmlCompat.FROM_HTML_MODE_LEGACY)
                    itemView.status.text = mContext.resources.getStringArray(R.array.withdraw_status)[(get.status ?: 1) - 1]
                    itemView.status.setTextColor(
                        Color.parseColor(mContext.resources.getStringArray(R.array.withdraw_status_color)[(get.status ?: 1) - 1]))
                    itemView.bt_confirm.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Appends instead of replacing, and items are not deduplicated. notifyDataSetChanged redraws
     * every row, which also refreshes the day headers that depend on the neighbouring items.
     */
    fun addItemHistory(itemsNew: ArrayList<HistoryDepositModelResult>) {
        this.itemsHistory.addAll(itemsNew)
        notifyDataSetChanged()
    }

    /**
     * Same append-and-redraw behaviour, for the top-up and withdrawal list.
     */
    fun addItemHTopUpWithDraw(itemsNew: ArrayList<DepositModelPembayaran>) {
        this.itemsTopUpWithDraw.addAll(itemsNew)
        notifyDataSetChanged()
    }

    /**
     * The host implements this to act on a confirm tap, which only a top-up with status 1 offers.
     */
    interface Listener {
        fun onConfirmPaymentClick(data:DepositModelPembayaran)
    }

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" text and keeps only the day as "dd/MM/yyyy". Two
     * timestamps on the same day therefore compare equal for the header check. A missing or
     * unparsable date gives an empty text.
     */
    fun getDate(time: String): String {

        // Parsing and formatting both use the default time zone, so no zone shift happens between
        // them.
        val input = "yyyy-MM-dd HH:mm:ss"
        val output = "dd/MM/yyyy"

        var date: Date? = null
        try {
            // parse(String) reads from the start of the text and ignores anything after the
            // pattern, so trailing text such as fractional seconds does not cause a failure.
            date = SimpleDateFormat(input).parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (date == null) "" else SimpleDateFormat(output).format(date)

    }

    /**
     * Keeps only hour and minute, in 24-hour form, from the same input pattern; empty as in getDate.
     */
    fun getTime(time: String): String {

        val input = "yyyy-MM-dd HH:mm:ss"
        val output = "HH:mm"
        var date: Date? = null
        try {
            // Same parsing as getDate: a failure is printed and leaves date null.
            date = SimpleDateFormat(input).parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (date == null) "" else SimpleDateFormat(output).format(date)
    }

}
