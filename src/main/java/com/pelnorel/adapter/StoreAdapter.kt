/*
 * Shows a list of stores in a RecyclerView and picks one of two row layouts from each store's
 * status. getItemViewType turns the status into a view type, onCreateViewHolder inflates the unset
 * layout for type 2 and the regular layout for any other type, and onBindViewHolder calls bind on
 * whichever holder it gets. Both holders read the status text and color from the same position in
 * two parallel string arrays. Clicks go to Listener: the whole row for a configured store, the
 * config view for an unset one.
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

import com.pelnorel.R
import com.pelnorel.model.store.StoreModel
import com.pelnorel.utils.HolderInterface
import com.pelnorel.utils.Tools

import org.jetbrains.anko.sdk27.coroutines.onClick

class StoreAdapter(val context: Context, val listener: Listener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the adapter; assigning a new list here triggers no change notification,
     * while addItem notifies.
     */
    var data: ArrayList<StoreModel.Data> = arrayListOf()

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView), HolderInterface<StoreModel.Data> {

        override fun bind(res: StoreModel.Data) {
            val imgLogo = itemView.findViewById<ImageView>(R.id.iv_logo)
            Tools.displayImageFromUrl(imgLogo, null, res.logo.toString())

            val tvStore = itemView.findViewById<TextView>(R.id.tv_store)
            tvStore.text = res.toko

            val tvStatus = itemView.findViewById<TextView>(R.id.status)
            // The status string is the index into both arrays, and a null status means index 0, so
            // status "1" picks the second text and its matching color; both arrays need an entry
            // for every status value.
            tvStatus.text = tvStatus.context.resources.getStringArray(R.array.store_status)[res.status?.toInt() ?: 0]
            tvStatus.setTextColor(Color.parseColor(tvStatus.context.resources.getStringArray(R.array.store_status_color)[res.status?.toInt() ?: 0]))

            // Recycled views get a new handler on each bind, so a click always reports the store
            // bound most recently.
            itemView.onClick {
                listener.onItemClicked(res)
            }
        }

        override fun showDate(show: Boolean) {}
    }

    inner class UnsetVH(itemView: View) : RecyclerView.ViewHolder(itemView), HolderInterface<StoreModel.Data> {

        override fun bind(res: StoreModel.Data) {
            val tvStatus = itemView.findViewById<TextView>(R.id.status)
            tvStatus.text = tvStatus.context.resources.getStringArray(R.array.store_status)[res.status?.toInt() ?: 0]
            tvStatus.setTextColor(Color.parseColor(tvStatus.context.resources.getStringArray(R.array.store_status_color)[res.status?.toInt() ?: 0]))

            val tvConfig = itemView.findViewById<TextView>(R.id.config)
            tvConfig.onClick {
                listener.onSetupClicked(res.id.toString())
            }
        }

        override fun showDate(show: Boolean) {}
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Type 2 comes from getItemViewType, either from a missing status or from a status of
            // "2".
            2 -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_store_unset, viewGroup, false)
                UnsetVH(view)
            }
            else -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_store, viewGroup, false)
                VH(view)
            }
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * The cast holds for both holder types because each implements
     * HolderInterface<StoreModel.Data>.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HolderInterface<StoreModel.Data>).bind(data[position])
    }

    // The store status doubles as the view type; a missing status means the store is not set up (2)
    override fun getItemViewType(position: Int): Int {
        return data[position].status?.toInt() ?: 2
    }

    fun addItem(productNew: ArrayList<StoreModel.Data>) {
        // The size is taken before addAll so the notified range starts at the first new item: with
        // 10 items and 5 new, positions 10 to 14 are inserted.
        val start = data.size
        data.addAll(productNew)
        notifyItemRangeInserted(start, productNew.size)
    }

    interface Listener {
        fun onItemClicked(store: StoreModel.Data)
        fun onSetupClicked(storeId: String)
    }
}
