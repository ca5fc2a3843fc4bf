/*
 * Shows podcast episodes as RecyclerView rows inflated from item_podcast, filling each row's
 * image, title and description from the shared data list, and passes taps on the row and on its
 * play button to an optional Listener. onBindViewHolder hands each item and its position to
 * ViewHolder.bindView, which attaches the click handlers every time a row is bound.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.balysv.materialripple.MaterialRippleLayout
import com.pelnorel.R
import com.pelnorel.model.podcast.PodcastModel
import com.pelnorel.utils.Tools

import org.jetbrains.anko.sdk27.coroutines.onClick

class PodcastAdapter(val context: Context, val data:ArrayList<PodcastModel.Channel.Item>, val listener: PodcastAdapter.Listener?):RecyclerView.Adapter<PodcastAdapter.ViewHolder>(){
    /**
     * Both callbacks receive the whole row view, not the tapped child, together with the position
     * the row had when it was last bound.
     */
    interface Listener{
        fun onItemClicked(view: View, pos:Int)
        fun onItemPlayClicked(view: View, pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_podcast, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(data[position], position)
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bindView(item: PodcastModel.Channel.Item, pos: Int){
            // Image loading is skipped only for an empty href; a missing image gives a null href,
            // which is not equal to the empty string, so it still goes to displayImageFromUrl as
            // text.
            if(item.image?.href != ""){
                itemView.findViewById<ImageView>(R.id.image).let {
                    v ->
                    Tools.displayImageFromUrl(v, null, item.image?.href.toString())
                }
            }

            itemView.findViewById<TextView>(R.id.title).text = item.title
            itemView.findViewById<TextView>(R.id.brief).text = item.description

            // The position is captured at bind time; with a null listener, taps on the row and on
            // the play button do nothing.
            itemView.findViewById<MaterialRippleLayout>(R.id.lyt_parent).onClick {
                listener?.onItemClicked(itemView, pos)
            }

            itemView.findViewById<ImageButton>(R.id.iv_play_pause).onClick {
                listener?.onItemPlayClicked(itemView, pos)
            }
        }
    }
}
