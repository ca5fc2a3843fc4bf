/*
 * Shows brand logos in a list and reports a tapped brand, along with its row view, to an optional
 * Listener. Each bind loads the logo behind a loading spinner and attaches a click handler. While
 * firstLoad is set, the first row bound also simulates a click, so the owner gets an initial
 * selection without user input.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.home.HomeOtherModel
import com.pelnorel.utils.Tools
import com.github.ybq.android.spinkit.SpinKitView

import org.jetbrains.anko.sdk27.coroutines.onClick

class HomeBrand2Adapter (val context: Context, val data: ArrayList<HomeOtherModel.Data.Brand>, val listener: Listener?, var firstLoad: Boolean) : RecyclerView.Adapter<HomeBrand2Adapter.ViewHolder>() {

    interface Listener{
        fun onItemClicked(data: HomeOtherModel.Data.Brand, itemView: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_new_brand, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(data: HomeOtherModel.Data.Brand) {
            val spinKitView = itemView.findViewById<SpinKitView>(R.id.spin_kit)
            Tools.displayImageFromUrl(itemView.findViewById(R.id.image), spinKitView, data.logo.toString())
            // A null listener makes taps do nothing, but the row still stays clickable.
            itemView.onClick {
                listener?.onItemClicked(data,itemView)
            }

            // Select the first bound brand automatically on the initial load
            if(firstLoad){
                itemView.performClick()
                // Cleared here so the simulated click happens once per adapter, not on later binds
                // or on recycled rows.
                firstLoad = false
            }
        }
    }
}
