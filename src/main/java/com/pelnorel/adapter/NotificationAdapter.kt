/*
 * Shows a scrolling list of notifications, one card per item, and forwards card taps to the
 * caller's Listener. The adapter reads rows straight from the list it was given. addItem appends
 * to that same list and then tells RecyclerView which positions are new. Each bind sets the date,
 * the optional image, the category label and colour, the title, the text and the unread tint.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.notif.NotificationModelData
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BDate
import kotlinx.android.synthetic.main.item_notif.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class NotificationAdapter(val context: Context, val data: ArrayList<NotificationModelData>, val listener: Listener) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {
    /**
     * This is the same list object as data, so items added through product are counted by
     * getItemCount and bound by onBindViewHolder.
     */
    val product = data

    interface Listener {
        fun onItemClicked(data: NotificationModelData, itemView: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notif, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }

    fun addItem(productNew: ArrayList<NotificationModelData>) {
        // The count is taken before addAll, so it is the position of the first new row. For
        // example, with 10 rows and 5 new ones, positions 10 to 14 are reported as inserted.
        val start = itemCount
        product.addAll(productNew)
        notifyItemRangeInserted(start, productNew.size)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(result: NotificationModelData){
            with(itemView){
                tv_date.text = BDate.dateFormatCustom(result.cretedAt.toString())

                // Both branches set the visibility, because a recycled row would otherwise keep
                // the image state of whatever it showed before.
                if (result.img.isNullOrEmpty()) rl_image.visibility = View.GONE
                else {
                    rl_image.visibility = View.VISIBLE
                    // The non-null assertion holds because the empty-or-null case was handled just
                    // above.
                    Tools.displayImageFromUrl(image, spin_kit, result.img!!)
                }
                // Category is 1-based: "2" selects the second entry of notif_categori; a missing or
                // unknown category leaves the label empty.
                tv_category.text = this@NotificationAdapter.context.resources.getStringArray(R.array.notif_categori).getOrNull((result.category?.toInt() ?: 0) - 1)
                // Only category "1" gets the warning background; any other value, including null,
                // gets the success background.
                tv_category.background = if (result.category == "1") ContextCompat.getDrawable(this@NotificationAdapter.context, R.drawable.bg_warning_radius) else ContextCompat.getDrawable(this@NotificationAdapter.context, R.drawable.bg_success_radius)
                tv_title.text = result.title
                // Line breaks are stripped so the text shows as a single block
                tv_text.text = result.text.toString().replace(System.getProperty("line.separator") ?: "", "")
                // Only isRead "0" counts as unread; any other value gets a white card, which also
                // resets recycled rows.
                if (result.isRead == "0") cardView.setCardBackgroundColor(ContextCompat.getColor(this@NotificationAdapter.context, R.color.unread_notif)) else cardView.setCardBackgroundColor(ContextCompat.getColor(this@NotificationAdapter.context, R.color.white))
                // The listener receives the row's root view as well as the item.
                cardView.onClick { listener.onItemClicked(result, this@with) }
            }
        }
    }
}
