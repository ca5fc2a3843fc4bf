/*
 * Feeds a ViewPager two tabs: product orders at position 0 and digital-product orders at position
 * 1, each with a title from string resources. getCount fixes the pager to those two positions.
 */
package com.pelnorel.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelnorel.R
import com.pelnorel.ui.order.digital.OrderDigitalFragment
import com.pelnorel.ui.order.product.OrderProductFragment

class OrderTabAdapter(fragmentManager: FragmentManager, private val context: Context) :
    FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        var fragemnt: Fragment? = null
        when (position) {
            0 -> {
                fragemnt = OrderProductFragment()
            }
            1 -> {
                fragemnt = OrderDigitalFragment()
            }
        }
        // Any position other than 0 or 1 throws, which getCount keeps the pager from requesting.
        return fragemnt ?: throw NullPointerException()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> {
                context.resources.getString(R.string.product)
            }
            1 -> {
                context.resources.getString(R.string.digital_product)
            }
            else -> ""
        }

    }

    override fun getCount(): Int {
        return 2
    }

}
