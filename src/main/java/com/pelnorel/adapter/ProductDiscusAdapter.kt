/*
 * Shows a list of discussion messages in a RecyclerView, backed by the mutable list `data`. Each
 * row is filled by `bindView`, which picks the avatar and name from the message status, shows an
 * attached image from a local preview or a URL, and shows a progress bar while `onSend` is true.
 * Callers append loaded messages with the list `addItem`, insert one message at the top with the
 * single-item `addItem`, and clear all sending flags with `removeSendItem`.
 */
package com.pelnorel.adapter

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnorel.R
import com.pelnorel.model.product_discus.ProductDiscusModel
import com.pelnorel.storage.UserPreference
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BDate

import kotlinx.android.synthetic.main.item_diskusi.view.*

import org.jetbrains.anko.sdk27.coroutines.onClick

class ProductDiscusAdapter (val context: Context, val listener: ProductDiscusAdapter.Listener) : RecyclerView.Adapter<ProductDiscusAdapter.ViewHolder>() {

    /**
     * Rows in display order; index 0 is the top row, where single new messages are inserted.
     */
    val data: ArrayList<ProductDiscusModel.Data.Diskusi> = ArrayList()

    interface Listener{
        fun onImageClick(item : ProductDiscusModel.Data.Diskusi)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        fun bindView(res: ProductDiscusModel.Data.Diskusi){
            // Preferences are read on every bind to get the current user's photo URL.
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val userPref = UserPreference(pref)

            // status "2" marks a message written by the current user
            if (res.status.toString() == "2"){
                Tools.displayImageFromUrl(itemView.tv_image, null, userPref.getUserData()?.foto.toString())
                itemView.tv_name.text = context.getString(R.string.me)
                itemView.ll_name.visibility = View.GONE
            }else{
                itemView.tv_name.text = res.cs.toString()
                itemView.ll_name.visibility = View.VISIBLE
                itemView.tv_image.setImageResource(R.drawable.cs)
            }

            // A local preview takes priority over the server URL; if both uri and bitmap are set,
            // the bitmap wins because it is applied last.
            res.imageShow?.let {
                it.imageUri?.let { uri -> itemView.img.setImageURI(uri) }
                it.imageBitmap?.let { bitmap -> itemView.img.setImageBitmap(bitmap) }
                itemView.img.visibility = View.VISIBLE
            } ?: run {
                // An empty image string hides the image view.
                if (res.img.toString() == "") {
                    itemView.img.visibility = View.GONE
                } else {
                    Tools.displayImageFromUrl(itemView.img, null, res.img.toString())
                    itemView.img.visibility = View.VISIBLE
                }
            }

            // The click listener is reset on every bind, so a recycled view reports the item it
            // currently shows.
            itemView.img.onClick {
                listener.onImageClick(res)
            }

            itemView.tv_text.text = res.diskusi.toString()
            itemView.tv_date.text = BDate.dateFormatCustom(res.createdAt.toString())

            val progress = itemView.progress_bar
            // Visibility is set in both cases because recycled views keep their old state.
            progress.visibility = if (res.onSend) View.VISIBLE else View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_diskusi, parent, false))
    }

    override fun getItemCount(): Int {
       return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position])
    }


    fun addItem(discuss: ArrayList<ProductDiscusModel.Data.Diskusi>) {
        data.addAll(discuss)
        notifyDataSetChanged()
    }


    fun addItem(discuss: ProductDiscusModel.Data.Diskusi) {
        Log.d("SAD", discuss.diskusi+" | "+discuss.onSend)
        // The first item with the same text that is still sending has its flag cleared in place
        // instead of being inserted again. Sending "Hi" adds it at index 0 with onSend true, and a
        // second call with "Hi" clears that flag while the list size stays the same.
        data.forEachIndexed { i, p ->
            if (p.diskusi == discuss.diskusi && p.onSend){
                p.onSend = false
                notifyItemChanged(i)
                Log.d("SAD2", p.diskusi+" | "+p.onSend)
                // This return leaves addItem, not just the lambda, so no insert follows.
                return
            }
        }
        data.add(0, discuss)
        notifyItemInserted(0)
    }

    /**
     * Refreshes every row so that no progress bar stays visible.
     */
    fun removeSendItem(){
        data.forEachIndexed { index, res ->
            res.onSend = false
            notifyItemChanged(index)
        }
    }


}
