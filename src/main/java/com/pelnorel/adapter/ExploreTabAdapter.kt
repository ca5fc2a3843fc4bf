/*
 * Supplies the two tabs of an explore pager: a feed fragment at position 0 and a brand fragment at
 * position 1, each titled from a string resource.
 */
package com.pelnorel.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelnorel.R
import com.pelnorel.ui.brand.BrandFragment
import com.pelnorel.ui.feed.FeedFragment

class ExploreTabAdapter(fragmentManager: FragmentManager, private val context: Context): FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        var fragment: Fragment? = null
        when(position){
            0 -> fragment = FeedFragment()
            1 -> fragment = BrandFragment()

        }

        if (fragment != null){
            return fragment
        }

        // Any position other than 0 and 1 ends here. getCount returns 2, so the pager asks only
        // for those two positions.
        throw NullPointerException()

    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when(position){
            0 -> context.resources.getString(R.string.newest)
            1 -> context.resources.getString(R.string.brand)
            else -> ""
        }
    }

    override fun getCount(): Int = 2
}
