/*
 * Lists challenges on the home screen, one row per entry in data. Each bind fills the title, the
 * start and end date range, a status line, the image and a progress bar from one
 * ChallengeModel.Res.Data. A tap opens ChallengeActivity for that challenge's slug.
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
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.pelnorel.R
import com.pelnorel.model.challenge.ChallengeModel
import com.pelnorel.ui.challenge.ChallengeActivity
import com.pelnorel.utils.Tools
import com.github.ybq.android.spinkit.SpinKitView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class HomeChallangeAdapter(val context: Context,
                           val data: ArrayList<ChallengeModel.Res.Data>,
                           val listener: Listener?
) :
    RecyclerView.Adapter<HomeChallangeAdapter.ViewHolder>() {


    interface Listener {
        fun onItemClicked(data: ChallengeModel.Res.Data)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_chellenge_home,
                    parent,
                    false
                )
        )

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        holder.bindView(data[position])
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Every view is looked up again with findViewById on each bind rather than cached in the
         * holder.
         */
        fun bindView(data: ChallengeModel.Res.Data) {
            val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = data.nama
            val date = itemView.findViewById<TextView>(R.id.tv_date)
            var start = data.startDateString
            var end = data.endDateString
            // Both dates go into the format_date_range resource as its two arguments, start first.
            date.text = context.getString(R.string.format_date_range,
                start,end)

            val percent = itemView.findViewById<TextView>(R.id.tv_sisa)

            // data.color must be a form Color.parseColor accepts, such as "#RRGGBB", or the bind
            // throws IllegalArgumentException; the same colour also tints the progress bar below.
            percent.setTextColor(Color.parseColor(data.color))

            // The status depends on persen alone: 100 shows finish, 0 shows comming_soon, and any
            // other value, say 40, shows selisih through format_date_selisih.
            if (data.persen == 100) {
                percent.text = percent.context.getString(R.string.finish)
            } else if (data.persen == 0) {
                percent.text = percent.context.getString(R.string.comming_soon)
            } else {
                percent.text = percent.context.getString(R.string.format_date_selisih, data.selisih.toString())
            }

            val image = itemView.findViewById<ImageView>(R.id.image)


            if (data.img != "") {
                val spinKit = itemView.findViewById<SpinKitView>(R.id.spin_kit)
                Tools.displayImageFromUrl(
                    image,
                    spinKit,
                    data.img
                )
            }


            itemView.onClick {
                // The slug is passed as an Intent extra named "slug"; no other field of the row
                // goes along.
                context.startActivity<ChallengeActivity> (
                    "slug" to data.slug
                )
            }




            val persent = itemView.findViewById<RoundCornerProgressBar>(R.id.rpb)
            persent.progressColor = Color.parseColor(data.color)

            // persen is set as the bar's progress unchanged, so 40 becomes 40f.
            persent.progress = data.persen.toFloat()

        }

    }

}
