/*
 * Supplies a ViewPager with one page per image URL. Each page loads its image with a loading
 * spinner and reports taps to Listener with the page's position. instantiateItem adds the inflated
 * page to the container and returns that same view as the page key. isViewFromObject and
 * destroyItem both cast that key to RelativeLayout.
 */
package com.pelnorel.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import com.pelnorel.R
import com.pelnorel.utils.Tools
import com.github.ybq.android.spinkit.SpinKitView
import org.jetbrains.anko.sdk27.coroutines.onClick

class ProductSliderAdapter(private val act: Activity,
                           private var items : ArrayList<String>,
                           private var listener: Listener) : PagerAdapter() {

    override fun getCount()  = items.size

    /**
     * Matches by identity, because the key returned by instantiateItem is the page view itself.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object` as RelativeLayout

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = act.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.item_product_slider, container, false)

        val image = v.findViewById<View>(R.id.image) as ImageView
        val progress = v.findViewById<View>(R.id.spin_kit) as SpinKitView
        val content = v.findViewById<View>(R.id.content) as RelativeLayout

        val img = items[position]
        Tools.displayImageFromUrl(image, progress, img)

        content.onClick {
            listener.onImageClick(position)
        }

        // The page must be in the container before returning, or the pager would have no view to
        // show for this key.
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as RelativeLayout)
    }

    interface Listener {
        fun onImageClick(pos: Int)
    }
}
