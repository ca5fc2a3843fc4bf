/*
 * Supplies home banner pages to a ViewPager. Each page is an inflated view that serves as its own
 * key; it is added in instantiateItem and removed in destroyItem.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.pelnorel.R
import com.pelnorel.model.home.HomeModelBanner
import com.pelnorel.utils.Tools
import kotlinx.android.synthetic.main.item_home_slider.view.*

class HomeSliderAdapter(private val context: Context,
                        private val banners: ArrayList<HomeModelBanner>) : PagerAdapter() {

    override fun getCount() = banners.size

    // Pages are keyed by their own view, so an identity comparison is enough.
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v = LayoutInflater.from(context).inflate(R.layout.item_home_slider, container, false)
        // The banner's link string, or an empty one when it is null, is what the image view is
        // given.
        Tools.displayImageFromUrl(v.image, null, banners[position].link ?: "")
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
