/*
 * Supplies the two pages of a history pager: deposit history at position 0 and point history at
 * position 1, each with a title from string resources. getCount returns 2, so the pager asks only
 * for these two positions.
 */
package com.pelnorel.adapter

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelnorel.R
import com.pelnorel.ui.deposit.HistoryDepositFragment
import com.pelnorel.ui.point.HistoryPointFragment

class HistoryTabAdapter(fragmentManager: FragmentManager, private val context: Context, private val defaultView: String) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        var fragment: Fragment? = null
        when {
            position === 0 -> {
                val args = Bundle()
                // Hands the caller's defaultView to the deposit page under the key "defaultView".
                args.putString("defaultView", defaultView)
                fragment = HistoryDepositFragment()
                fragment.arguments = args
            }
            position === 1 -> fragment = HistoryPointFragment()
        }
        // Non-null because getCount keeps position at 0 or 1, both of which set fragment.
        return fragment!!
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Empty for any position other than 0 or 1.
        var title = ""
        when {
            position === 0 -> {
                title = context.resources.getString(R.string.deposit)
            }
            position === 1 -> {
                title = context.resources.getString(R.string.point)
            }
        }
        return title
    }

    override fun getCount(): Int = 2
}
