/*
 * Shows the tracking history of an order, one row per status step, with a formatted date, a status
 * title and a circle icon. The title text and the colors for the title and the circle come from
 * the same status index. isDigital picks which pair of text and color arrays supplies them. The
 * list is fixed at construction, and nothing here notifies changes.
 */
package com.pelnorel.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.order.OrderTrackingStatusModelData
import com.garvoza.pelnorel.BDate

class TrackingStatusAdapter(val context: Context, val data: ArrayList<OrderTrackingStatusModelData>, val isDigital: Boolean = false) :
        RecyclerView.Adapter<TrackingStatusAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(data: OrderTrackingStatusModelData) {
            val date = itemView.findViewById<AppCompatTextView>(R.id.date)
            // When tanggal is null, a fixed fallback date string is formatted instead.
            date.text = BDate.dateFormatCustom(data.tanggal?:"1945-01-01")

            var statusArray: Int
            var colorArray: Int

            // Digital and non-digital orders use separate status arrays, and each text array is
            // paired with the color array of the same kind.
            if(!isDigital) {
                statusArray = R.array.order_status_text
                colorArray = R.array.order_status_color
            } else {
                statusArray = R.array.order_digital_status_text
                colorArray = R.array.order_digital_status_color
            }

            val title = itemView.findViewById<AppCompatTextView>(R.id.title)
            // A null status falls back to index 0 in both the text and color arrays.
            title.text = title.context.resources.getStringArray(statusArray)[data.status?.toInt() ?: 0]
            title.setTextColor(Color.parseColor(title.context.resources.getStringArray(colorArray)[data.status?.toInt() ?: 0]))

            val circle = itemView.findViewById<ImageView>(R.id.circle)
            // SRC_IN keeps the icon's shape and fills it with the status color, so the circle
            // matches the title color.
            circle.setColorFilter(Color.parseColor(context.resources.getStringArray(colorArray)[data.status?.toInt() ?: 0]), PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_status_tracking, viewGroup,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }

}
