/*
 * Shows a list of orders in a RecyclerView. Each row uses one of two layouts, chosen by the
 * order's status: status 1 gets the waiting layout with a countdown, and every other status gets
 * the standard layout. onBindViewHolder reaches every holder through OrderViewHolderInterface.
 * After filling a row, it hides the row's date header when the previous row has the same date, so
 * the list reads as date groups only if `data` is ordered by date. The list is replaced with
 * initItem, extended with addItem and patched with updateReadDiscuss. Clicks go to Listener.
 */
package com.pelnorel.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.iwgang.countdownview.CountdownView

import com.pelnorel.R
import com.pelnorel.model.order.OrderProdukModelResult
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney

import org.jetbrains.anko.sdk27.coroutines.onClick

import ru.nikartm.support.ImageBadgeView

class OrderProductAdapter(val context: Context, val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var data = ArrayList<OrderProdukModelResult>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only view type 1 gets ExpireVH. Every other value, including a null status (read as 0),
        // gets the plain VH.
        return if (viewType != 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_product, parent, false)
            VH(view)
        } else {
            val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_order_product_waiting, parent, false)
            ExpireVH(view)
        }
    }

    /**
     * One callback fires for a click on the whole row and the other for a click on the discussion
     * badge.
     */
    interface Listener {
        fun onItemClicked(data: OrderProdukModelResult, itemView: View)
        fun onItemDiscusClicked(data: OrderProdukModelResult)
    }

    override fun getItemCount(): Int = data.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val ovhi = holder as OrderViewHolderInterface
        ovhi.bind(data[pos])
        // Row 0 always shows its date. A later row shows its date only if its Tools.getDate text
        // differs from the row before it. For example, three orders on the same day show one
        // header, on the first row.
        if (pos == 0) {
            ovhi.showDate(true)
        } else {
            val date = Tools.getDate(data[pos].tanggal.toString())
            val dateBefore = Tools.getDate(data[pos - 1].tanggal.toString())
            if (date == dateBefore) {
                ovhi.showDate(false)
            } else {
                ovhi.showDate(true)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null status counts as "0", which selects the standard layout.
        return (data[position].status ?: "0").toInt()
    }

    open inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView), OrderViewHolderInterface {
        override fun bind(res: OrderProdukModelResult) {
            itemView.findViewById<TextView>(R.id.tv_date).text = Tools.getDate(res.tanggal.toString())
            itemView.findViewById<TextView>(R.id.tv_order_id).text = context.getString(R.string.format_invoice, res.idOrder)
            itemView.findViewById<TextView>(R.id.tv_receiver).text = res.namaKonsumen.toString()
            itemView.findViewById<TextView>(R.id.tv_hour).text = Tools.getTime(res.tanggal.toString())
            // An empty or null payment field counts as 0. For example, totalBpay "5000" with
            // totalTransfer "" gives 5000.
            val bpay = ((if (res.totalBpay != "") res.totalBpay else "0") ?: "0").toInt()
            val transfer =
                    (if (res.totalTransfer == "" || res.totalTransfer == null) 0 else res.totalTransfer?.toInt())
            val totalBayar = bpay + (transfer ?: 0)
            itemView.findViewById<TextView>(R.id.tv_total_payment).text = BMoney.toRupiah(totalBayar.toString())
            // The read indicator is hidden only when isRead is exactly 0. A null isRead shows it.
            if (res.isRead != null && res.isRead == 0) {
                itemView.findViewById<View>(R.id.read_status).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.read_status).visibility = View.VISIBLE
            }
            val textView = itemView.findViewById<TextView>(R.id.status)
            // The status indexes parallel string arrays. A null status takes text index 0 but
            // colour index 1.
            textView.text = textView.context.resources.getStringArray(R.array.order_status_text)[res.status?.toInt() ?: 0]
            textView.setTextColor(Color.parseColor(textView.context.resources.getStringArray(R.array.order_status_color)[res.status?.toInt()
                    ?: 1]))

            val imageView = itemView.findViewById<ImageView>(R.id.iv_image)
            Tools.displayImageFromUrl(imageView, null, res.foto.toString())

            val tvAddress = itemView.findViewById<TextView>(R.id.tv_address)
            tvAddress.text = context.getString(
                    R.string.shipment_address_form, res.alamat
                    ?: "-", res.kecamatan ?: "-", res.kota ?: "-", res.provinsi ?: "-"
            )
            // Each bind sets a new listener that captures the current res, so a recycled view
            // reports the order it now shows.
            itemView.onClick {
                listener.onItemClicked(res, itemView)
            }
            itemView.findViewById<ImageBadgeView>(R.id.badge_view).run {
                setBadgeValue(res.discusRead)
                onClick {
                    listener.onItemDiscusClicked(res)
                }
            }
        }

        /**
         * GONE removes the header's space, unlike INVISIBLE.
         */
        override fun showDate(visible: Boolean) {
            if (visible) itemView.findViewById<TextView>(R.id.tv_date).visibility = View.VISIBLE
            else itemView.findViewById<TextView>(R.id.tv_date).visibility = View.GONE
        }
    }

    /**
     * Adds a countdown on top of the standard row. expire is treated as seconds and multiplied to
     * milliseconds, so "90" starts at 90000; a null expire starts at 0.
     */
    inner class ExpireVH(itemView: View) : VH(itemView) {
        override fun bind(res: OrderProdukModelResult) {
            super.bind(res)
            itemView.findViewById<CountdownView>(R.id.expire)
                    .start((res.expire?.toInt()?.times(1000) ?: 0).toLong())
        }
    }

    /**
     * After the assignment, `data` is the caller's own list object, so later addItem calls append
     * into it.
     */
    fun initItem(productNew: ArrayList<OrderProdukModelResult>) {
        data.clear()
        data = productNew
        notifyDataSetChanged()//mengubah komponen
    }

    /**
     * The insert starts at the old size. For example, 10 rows plus 5 new ones notifies positions
     * 10 to 14.
     */
    fun addItem(productNew: ArrayList<OrderProdukModelResult>) {
        data.addAll(productNew)
        notifyItemRangeInserted(itemCount - productNew.size, productNew.size)
    }

    /**
     * Every row with a matching idOrder is updated and refreshed on its own.
     */
    fun updateReadDiscuss(id_order: String, isRead: Int) {
        data.forEachIndexed { index, orderProdukModelResult ->
            if (orderProdukModelResult.idOrder == id_order) {
                data[index].discusRead = isRead
                notifyItemChanged(index)
            }
        }
    }
}
