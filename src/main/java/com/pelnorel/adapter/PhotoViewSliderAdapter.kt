/*
 * Pages through photo URLs in a ViewPager, one ImageView per page, with each view serving as its
 * own page key.
 */
package com.pelnorel.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.pelnorel.R
import com.pelnorel.utils.Tools

class PhotoViewSliderAdapter(private val act: Activity,
                             private val photos: ArrayList<String>) : PagerAdapter() {

    override fun getCount() = photos.size

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The layout's root must be an ImageView, or this cast throws ClassCastException.
        val v = act.layoutInflater.inflate(R.layout.item_photo_view_slider, container, false) as ImageView
        Tools.displayImageFromUrl(v, null, photos[position])
        // Added before returning because the ViewPager expects instantiateItem to attach the page.
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
