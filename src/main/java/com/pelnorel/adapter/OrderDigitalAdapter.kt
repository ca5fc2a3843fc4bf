/*
 * Shows a list of digital product orders as RecyclerView rows and chooses each row's layout from
 * the order's numeric status. Status 1 gets a waiting layout with an expiry countdown, and every
 * other status gets the plain layout. Each row shows its date, invoice, variant, time, summed
 * payment total, read marker and status text and colour. The date header appears only where the
 * date changes from the row before. initItem replaces the list, addItem appends to it, and row
 * clicks go to the Listener.
 */
package com.pelnorel.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.iwgang.countdownview.CountdownView

import com.pelnorel.R
import com.pelnorel.model.order.OrderProdukModelResult
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

class OrderDigitalAdapter(val context: Context, val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list read by getItemCount, getItemViewType and onBindViewHolder, swapped out by
     * initItem and extended by addItem.
     */
    var data = arrayListOf<OrderProdukModelResult>()

    interface Listener {
        // Receives the clicked order together with its row view.
        fun onItemClicked(data: OrderProdukModelResult, itemView: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // viewType comes from getItemViewType. Status 1 inflates the waiting layout as ExpireVH,
        // and any other value, including a null status mapped to 0, inflates the plain layout as
        // VH.
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_digital_waiting, parent, false)
                ExpireVH(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_digital, parent, false)
                VH(view)
            }
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        // Both holder classes implement OrderViewHolderInterface, so this cast covers every holder
        // onCreateViewHolder returns.
        val ovhi = holder as OrderViewHolderInterface
        ovhi.bind(data[pos])

        // The date works as a group heading. The first row always shows it, and a later row shows
        // it only when Tools.getDate of its tanggal differs from the previous row's. For example,
        // three orders on the same day show the date once, so grouping depends on the list being
        // ordered by date.
        if (pos == 0) {
            ovhi.showDate(true)
        } else {
            if (Tools.getDate("${data[pos].tanggal}") == Tools.getDate("${data[pos - 1].tanggal}")) {
                ovhi.showDate(false)
            } else {
                ovhi.showDate(true)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The status string is parsed to an Int, and a null status becomes 0.
        return data[position].status?.toInt() ?: 0
    }

    inner open class VH(itemView: View) : RecyclerView.ViewHolder(itemView), OrderViewHolderInterface {

        override fun bind(res: OrderProdukModelResult) {
            itemView.findViewById<TextView>(R.id.tv_date).text = Tools.getDate("${res.tanggal}")

            itemView.findViewById<TextView>(R.id.tv_order_id).text = context.getString(R.string.format_invoice, res.idOrder)

            itemView.findViewById<TextView>(R.id.tv_variant).text = "${res.variant}"
            itemView.findViewById<TextView>(R.id.tv_hour).apply {
                text = Tools.getTime("${res.tanggal}")
            }


            // Blank or missing totals count as zero, e.g. totalBpay "" and totalTransfer "15000"
            // give 15000.
            val bpay = if (res.totalBpay != "") res.totalBpay else "0"
            val bt = if (res.totalTransfer != "") res.totalTransfer else "0"
            val total = (bpay ?: "0").toInt() + (bt ?: "0").toInt()
            itemView.findViewById<TextView>(R.id.tv_total_payment).apply {
                text = BMoney.toRupiah(total.toString())
            }

            // isRead 0 hides the read_status view, and any other value shows it.
            if (res.isRead == 0) {
                itemView.findViewById<View>(R.id.read_status).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.read_status).visibility = View.VISIBLE
            }

            val textView = itemView.findViewById<TextView>(R.id.status)
            textView.apply {
                // The status number indexes both resource arrays, so each array needs an entry for
                // every status value. With a null status, the text falls back to index 0 and the
                // colour to index 1.
                val text = context.resources.getStringArray(R.array.order_digital_status_text)
                this.text = text[res.status?.toInt() ?: 0]

                val color = context.resources.getStringArray(R.array.order_digital_status_color)
                textColor = Color.parseColor(color[res.status?.toInt() ?: 1])
            }

            itemView.onClick {
                listener.onItemClicked(res, itemView)
            }
        }

        override fun showDate(visible: Boolean) {
            if (visible) itemView.findViewById<TextView>(R.id.tv_date).visibility = View.VISIBLE
            else itemView.findViewById<TextView>(R.id.tv_date).visibility = View.GONE
        }
    }

    inner class ExpireVH(itemView: View) : VH(itemView) {

        override fun bind(res: OrderProdukModelResult) {
            super.bind(res)
            // expire is treated as seconds and converted to milliseconds for the countdown, so
            // "90" starts it at 90000 ms and null starts it at 0.
            val expire = ((res.expire?.toInt() ?: 0) * 1000).toLong()
            itemView.findViewById<CountdownView>(R.id.expire).apply {
                start(expire)
            }
        }

    }

    fun initItem(productNew: ArrayList<OrderProdukModelResult>) {
        data.clear()
        // The list passed in becomes the backing list itself, and the whole view is redrawn.
        data = productNew
        notifyDataSetChanged()
    }

    fun addItem(productNew: ArrayList<OrderProdukModelResult>) {
        data.addAll(productNew)
        // itemCount already includes the new rows here, so the start index is the old size. For
        // example, 10 existing rows plus 5 new ones inserts 5 at position 10.
        notifyItemRangeInserted(itemCount - productNew.size, productNew.size)
    }

}
