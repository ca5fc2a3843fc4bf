/*
 * Shows a point history list, one row per entry, with a date header, time, note, balance and a
 * debit or credit amount built from HTML string resources. items starts null, so the list is empty
 * and addItem adds nothing until the caller assigns a list. Whether a header shows depends on the
 * entry before it, so the order of items decides the grouping.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.point.PointModelHistory

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class PointAdapter(val mContext: Context) : RecyclerView.Adapter<PointAdapter.ViewHolder>() {

    /**
     * While this is null, getItemCount reports zero, so onBindViewHolder is not reached for an
     * empty list.
     */
    var items: ArrayList<PointModelHistory>? = null

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_deposit_history, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items?.size?:0

    override fun onBindViewHolder(viewHolder: ViewHolder, pos: Int) {
        // This relies on items staying set once getItemCount has reported rows.
        val history = items?.get(pos)!!
        viewHolder.bindView(history, pos)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(item: PointModelHistory, pos: Int) {
            // The date header is shown only when the day differs from the previous entry
            if (pos == 0) {
                // The first row has no earlier entry to compare with, so its header is always
                // shown.
                itemView.findViewById<TextView>(R.id.tv_date).apply {
                    visibility = View.VISIBLE
                    text = getDate(item.tanggal.toString())
                }
            } else {
                val date = getDate(item.tanggal.toString())
                val dateBefore = items?.get(pos - 1)?.tanggal
                // Visibility is set on both paths because row views are recycled. For example,
                // entries at 09:15 and 17:40 on the same day give the same dd/MM/yyyy text, so the
                // second hides its header. Two unparsable timestamps both give empty text and also
                // hide it.
                if (date == getDate(dateBefore.toString())) {
                    itemView.findViewById<TextView>(R.id.tv_date).apply {
                        visibility = View.GONE
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.tv_date).apply {
                        visibility = View.VISIBLE
                        text = getDate(item.tanggal.toString())
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.tv_hour).apply {
                text = getTime(item.tanggal.toString())
            }

            itemView.findViewById<TextView>(R.id.tv_note).apply {
                text = item.ket
            }

            itemView.findViewById<TextView>(R.id.tv_saldo).apply {
                text = item.poin
            }

            itemView.findViewById<TextView>(R.id.tv_nominal).apply {
                // The debit text is chosen whenever kurang's text is not exactly "0", and that
                // includes a null kurang, which becomes "null".
                if (item.kurang.toString() != "0") {
                    text = HtmlCompat.fromHtml(mContext.getString(R.string.deposit_debit, item.kurang), HtmlCompat.FROM_HTML_MODE_LEGACY)
                } else {
                    text = HtmlCompat.fromHtml(mContext.getString(R.string.deposit_credit, item.tambah), HtmlCompat.FROM_HTML_MODE_LEGACY)
                }
            }
        }
    }

    fun addItem(itemsNew: ArrayList<PointModelHistory>){
        // The count is read before appending. With 10 rows and 5 new entries, start is 10 and rows
        // 10 to 14 are reported as inserted.
        val start = itemCount
        items?.addAll(itemsNew)
        notifyItemRangeInserted(start, itemCount - start)
    }

    /**
     * Input must look like "yyyy-MM-dd HH:mm:ss"; only the day part is returned, or an empty text
     * for a missing or unparsable date.
     */
    fun getDate(time: String): String {
        var date: Date? = null
        try {
            // A new formatter is built on each call, using the default locale and time zone.
            date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (date == null) "" else SimpleDateFormat("dd/MM/yyyy").format(date)
    }

    /**
     * Same input format as getDate; returns 24-hour hours and minutes, empty as in getDate.
     */
    fun getTime(time: String): String {
        var date: Date? = null
        try {
            date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (date == null) "" else SimpleDateFormat("HH:mm").format(date)
    }
}
