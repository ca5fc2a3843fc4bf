/*
 * Shows brand logos in a RecyclerView, capped at ten rows. onCreateViewHolder inflates
 * item_home_brand for each new holder, onBindViewHolder hands the brand at that position to
 * ViewHolder.bindView, and bindView loads the logo and routes taps to the Listener given at
 * construction.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.model.brand.BrandModelData
import com.pelnorel.utils.Tools
import com.github.ybq.android.spinkit.SpinKitView
import org.jetbrains.anko.sdk27.coroutines.onClick

class HomeBrandAdapter(val context: Context,
                       val data: ArrayList<BrandModelData>,
                       val listener: Listener) :
    RecyclerView.Adapter<HomeBrandAdapter.ViewHolder>() {

    interface Listener {
        fun onBrandClicked(data: BrandModelData)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_home_brand,
                    parent,
                    false
                )
        )

    // At most ten brands are shown
    override fun getItemCount()=minOf(data.size, 10)

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // position stays below getItemCount, so with 15 brands only indices 0 to 9 are ever read.
        holder.bindView(data[position])
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bindView(data: BrandModelData) {
            val image = itemView.findViewById<ImageView>(R.id.image)
            val spinKit = itemView.findViewById<SpinKitView>(R.id.spin_kit)

            // Tools does the loading, given the image view and its spinner.
            Tools.displayImageFromUrl(
                image,
                spinKit,
                data.logo.toString()
            )

            // The click handler is set again on every bind, so a recycled row reports the brand it
            // now shows.
            itemView.onClick {
               listener.onBrandClicked(data)
            }
        }

    }
}
