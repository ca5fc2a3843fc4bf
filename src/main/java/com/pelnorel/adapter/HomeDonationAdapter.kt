/*
 * Lists donation campaigns on the home screen, one row per entry in data. Each bind loads the
 * campaign image when one is set, shows the collected amount and the formatted target, and
 * forwards a tap on the row to the optional Listener.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.donation.DonationModel
import com.pelnorel.utils.Tools
import com.github.ybq.android.spinkit.SpinKitView
import org.jetbrains.anko.sdk27.coroutines.onClick

class HomeDonationAdapter(val context: Context,
                          val data: ArrayList<DonationModel.Data.Res>,
                          val listener: Listener?
) :
    RecyclerView.Adapter<HomeDonationAdapter.ViewHolder>() {


    interface Listener {
        fun onItemClicked(data: DonationModel.Data.Res)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_donation_home,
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

        fun bindView(data: DonationModel.Data.Res) {

            // A null imageUrl also passes this test, since null differs from the empty string, and
            // orEmpty then turns it into an empty string for the loader.
            if (data.imageUrl != "") {
                val image = itemView.findViewById<ImageView>(R.id.image)
                val spinKit = itemView.findViewById<SpinKitView>(R.id.spin_kit)
                Tools.displayImageFromUrl(
                    image,
                    spinKit,
                    data.imageUrl.orEmpty()
                )
            }

            itemView.onClick {
                // With no listener given, the tap does nothing.
                listener?.onItemClicked(data)
            }

            val terkumpil = itemView.findViewById<TextView>(R.id.terkumpul)
            // collectAmount is shown as received, while targetAmount below goes through
            // format_target_donation after toString.
            terkumpil.text = data.collectAmount


            val target = itemView.findViewById<TextView>(R.id.target)

            target.text = context.getString(R.string.format_target_donation,
                data.targetAmount.toString())
        }

    }

}
